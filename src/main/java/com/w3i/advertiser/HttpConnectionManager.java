package com.w3i.advertiser;

import com.w3i.common.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

/**
 * Provides a set of helper methods to execute the HTTP-POST request.
 */
public class HttpConnectionManager {



  /**
   * Returns an empty {@code KeyStore} of the default type.
   * 
   * @return default type KeyStore, or null if it cannot be created
   */
  private KeyStore getDefaultKeyStore() {
    KeyStore trustStore = null;
    try {
      trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with a null stream initializes an empty store; a KeyStore that was never loaded
      // throws KeyStoreException on first use.
      trustStore.load(null, null);
    } catch (KeyStoreException e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    } catch (CertificateException e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    } catch (IOException e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    } catch (Exception e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    }

    // Null after any failure; getConnectionManager turns a null here into an SSLException before
    // any request is built.
    return trustStore;
  }

  /**
   * Returns the platform's default {@link SSLSocketFactory}, which validates server
   * certificates against the system trust store.
   * 
   * @param trustStore - KeyStore available to the connection setup
   * @return socket factory, or null if it cannot be created
   */
  private SSLSocketFactory getSSLSocketFactory(KeyStore trustStore) {
    SSLSocketFactory socketFactory = null;
    try {
      socketFactory = SSLSocketFactory.getSocketFactory();
    } catch (Exception e) {
      Log.e("Exception caught: " + e);
      e.printStackTrace();
    }

    // Null on failure, which makes getConnectionManager abort with an SSLException.
    return socketFactory;
  }

  /**
   * Creates a new HTTP POST request with the request parameters.
   * 
   * <p>
   * This object must be passed into executePost() to actually execute the request to the server.
   * 
   * @param strURL url of the service on the server
   * @param requestData json request data to be posted with the request
   * @return HTTP-POST request
   */
  private HttpPost populatePost(String strURL, String requestData) {
    // Create a new Post
    HttpPost httppost = new HttpPost(strURL);

    // Creates the entity to add as the request body.
    StringEntity entity = null;
    try {
        // Encoding the body as UTF-8 keeps non-ASCII JSON characters intact regardless of the
        // platform charset.
        entity = new StringEntity(requestData, "UTF-8");
    } catch (UnsupportedCharsetException e1) {
        Log.e("Exception caught: "+e1);
        e1.printStackTrace();
    }
    
    // When the entity could not be built, the post goes out with no body and none of the JSON
    // headers below.
    if(entity != null){
        // Enter the headers before adding the entity.
        httppost.setHeader("Content-Type", "application/json");
        httppost.setHeader("Accept", "application/json");
        httppost.setHeader("Accept-Encoding", "gzip");
        
        // Adds the entity as the request body.
        httppost.setEntity(entity);
    }

    return httppost;
  }

  /**
   * Executes the HTTP POST request through a new HttpClient using the given connection manager.
   * 
   * @param clientConMan client connection manager.
   * @param httppost HTTP-POST request object prepared with the request URL, body, and headers.
   * @return server response
   * @throws ClientProtocolException
   * @throws IOException
   */
  private HttpResponse executePost(ClientConnectionManager clientConMan, HttpPost httppost)
      throws ClientProtocolException, IOException {

    HttpClient httpclient = new DefaultHttpClient();
    // The first client exists only to supply default HttpParams to the client built on the given
    // connection manager.
    httpclient = new DefaultHttpClient(clientConMan, httpclient.getParams());
    return httpclient.execute(httppost);
  }

  /**
   * Returns a client built on the same scheme registry as executeServerRequest, or null when the
   * connection manager cannot be created.
   */
  public HttpClient getHttpClient() {
    HttpClient httpClient = new DefaultHttpClient();
    try{
      httpClient = new DefaultHttpClient(getConnectionManager(), httpClient.getParams());
      Log.d("HttpConnectionManager: HttpClient created");
    }catch(SSLException ex){
      Log.d("HttpConnectionManager: cannot create HttpClient");
      ex.printStackTrace();
      
      return null;
    }    
    return httpClient;
  }
  
  /**
   * Extracts server message from the server HttpResponse object.
   * 
   * @param response server response object
   * @return server response JSON message
   * @throws IllegalStateException
   * @throws IOException
   */
  private StringBuilder getResponseAsString(HttpResponse response) throws IllegalStateException, IOException {
    InputStream is = response.getEntity().getContent();
    // A body the server compressed for the gzip request is inflated before it is read.
    Header encoding = response.getEntity().getContentEncoding();
    if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) is = new GZIPInputStream(is);
    // The whole stream is decoded as one text, so a character split between chunks stays whole.
    Reader reader = new InputStreamReader(is);
    StringBuilder sb = new StringBuilder();
    char[] b = new char[512];
    int count = 0;
    // Reads 512-character chunks until read reports end of stream with -1.
    while((count = reader.read(b,0,b.length)) > 0){
      sb.append(b,0,count);      
    }        
    reader.close();
    return sb;
    
  }
  
  /**
   * Prepares the client connection manager object that is required to setup HTTP connections.
   * 
   * @return client connection manager
   * @throws SSLException
   */
  private ClientConnectionManager getConnectionManager() throws SSLException{
    KeyStore trustStore = getDefaultKeyStore();
    
    if (trustStore != null) {
      SSLSocketFactory socketFactory = getSSLSocketFactory(trustStore);
      
      if (socketFactory != null) {
        // Browser-compatible verification lets a wildcard certificate name such as *.example.com
        // match any depth of subdomain.
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        HttpClient dummyClient = new DefaultHttpClient();        
        // The ClientConnectionManager is used to prepare the Request
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        socketFactory.setHostnameVerifier(hostnameVerifier);
        // Only http and https are registered; a URL with any other scheme cannot be executed. The
        // ports apply when the URL gives none.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", socketFactory, 443));
        
        // A new single-connection manager is built on every call, so no connection is reused
        // between requests.
        ClientConnectionManager clientConMan = new SingleClientConnManager(dummyClient.getParams(), schemeRegistry);
        // This sets the process-wide default for every HttpsURLConnection, not only for clients
        // built here.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        
        return clientConMan;
      }
      else{
        throw new SSLException("Unable to initialize SocketFactory.  Aborting request.");
      }
    }
    else
    {
      throw new SSLException("Unable to access valid KeyStore. Aborting request.");      
    }        
  }

  /**
   * Posts the request data to the server and returns the response body.
   * 
   * @param strURL url of the service on the server
   * @param requestData json request data
   * @return server response body
   * @throws ClientProtocolException
   * @throws IOException
   */
  public String executeServerRequest(String strURL, String requestData)
      throws ClientProtocolException, IOException, SSLException {
    // Built first so that a keystore or socket-factory failure aborts before the post is prepared
    // or sent.
    ClientConnectionManager clientConMan = getConnectionManager();

    HttpPost httppost = populatePost(strURL, requestData);
    // Response from the server.
    HttpResponse httpResponse = executePost(clientConMan, httppost);
    // The whole body is read into memory before logging, so it is buffered in full even when only
    // the string is wanted.
    StringBuilder serverResponse = getResponseAsString(httpResponse);
    // The connection manager serves this one request only, so its connection is released here.
    clientConMan.shutdown();

    Log.i("==============Result==============");
    Log.i("Response is: " + httpResponse.getStatusLine().toString());
    Log.i("Response is: " + serverResponse.toString());

    return serverResponse.toString();
  }
}
