/*
 * SSL socket factory for Apache HttpClient that builds its sockets from its own TLS context,
 * initialized with the platform's default trust managers. The layered createSocket wraps an
 * existing connection in TLS and checks the host name before returning it. The plain createSocket
 * gives an unconnected socket from the same context.
 */
package com.w3i.advertiser;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class EasySSLSocketFactory extends SSLSocketFactory
{
  /**
   * Created at field initialization, before the constructor body runs init on it.
   */
  private SSLContext sslContext = SSLContext.getInstance("TLS");
  
  public EasySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
  {
    // The truststore passed in only configures the superclass; the sockets below come from
    // sslContext, which does not use it.
    super(truststore);
    
    // Validate server certificates against the system's default trust store.
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    
    sslContext.init(null, tmf.getTrustManagers(),  null);
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
  {
    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    // The host name is checked against the server certificate, as the superclass does on its own sockets.
    getHostnameVerifier().verify(host, sslSocket);
    return sslSocket;
  }
  
  @Override
  public Socket createSocket() throws IOException
  {
    return sslContext.getSocketFactory().createSocket();
  }
}
