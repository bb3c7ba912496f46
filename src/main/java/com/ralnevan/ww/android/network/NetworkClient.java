package com.ralnevan.ww.android.network;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The SDK's one client for the platform's REST API. It sends to the endpoint set on it (by
 * default the API base URL of the server config), carries the consumer key, the app key and the
 * session's token, and answers on the thread that sent. ServiceClient and HttpTransaction are
 * this client under the names their callers use.
 */
public class NetworkClient {
    private static final String FORM = "application/x-www-form-urlencoded";
    private static final AsyncHttpClient HTTP = new AsyncHttpClient() {
        /**
         * The library runs every request in the client's one HttpContext, where the request keeps
         * the connection it holds: two requests at once (the balance fetched by the bank screen and
         * by Balance.refresh) would use each other's, released one ("Connection has been shut
         * down"). Each request gets its own context over the shared one (its cookies).
         */
        @Override
        protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    static {
        HTTP.setMaxRetriesAndTimeout(0, 1000);
    }

    private final Context context;
    private final String visitId;
    private String endpoint;
    private Credentials credentials;
    private CredentialsProvider credentialsProvider;

    public NetworkClient(Context context, String endpoint, String visitId) {
        this.context = context;
        this.endpoint = endpoint;
        this.visitId = visitId;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /** Fixed credentials; they replace any provider. */
    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
        this.credentialsProvider = null;
    }

    /** Credentials asked for anew at each send. */
    public void setCredentialsProvider(CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void send(HttpRequest request, final ApiResponseHandler handler) {
        send(request, new StringEntity(request.getBody() == null ? "" : request.getBody().toString(),
                StandardCharsets.UTF_8), FORM, handler);
    }

    /** As send, with a body of another content type (FileUploader's multipart form). */
    void send(HttpRequest request, HttpEntity body, String contentType, final ApiResponseHandler handler) {
        String url = url(request.getPath());
        Credentials c = credentialsProvider != null ? credentialsProvider.getCredentials() : credentials;
        List<Header> headers = new ArrayList<Header>();
        if (c != null) {
            addHeader(headers, "X-Consumer-Key", c.getConsumerKey());
            addHeader(headers, "X-App-Key", c.getAppKey());
            if (c.getAccessToken() != null) {
                headers.add(new BasicHeader("Authorization", "Bearer " + c.getAccessToken()));
            }
        }
        addHeader(headers, "X-Visit-Id", visitId);
        Header[] h = headers.toArray(new Header[0]);
        AsyncHttpResponseHandler responder = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                deliver(status, body, handler);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                if (status == 0) {
                    Logger.error("NetworkClient", "no answer: " + error);
                    handler.onFailure(error);
                } else {
                    deliver(status, body, handler);
                }
            }
        };
        String method = request.getMethod().toUpperCase();
        if (method.equals("POST")) {
            HTTP.post(context, url, h, body, contentType, responder);
        } else if (method.equals("PUT")) {
            HTTP.put(context, url, h, body, contentType, responder);
        } else if (method.equals("DELETE")) {
            HTTP.delete(context, url, h, responder);
        } else {
            HTTP.get(context, url, h, null, responder);
        }
    }

    private String url(String path) {
        if (path == null || path.length() == 0) {
            return endpoint;
        }
        if (endpoint.endsWith("/") && path.startsWith("/")) {
            return endpoint + path.substring(1);
        }
        return endpoint + path;
    }

    private static void addHeader(List<Header> headers, String name, String value) {
        if (value != null && value.length() > 0) {
            headers.add(new BasicHeader(name, value));
        }
    }

    /**
     * HTTP 400/401/403/404 and the platform's codes 109-112 (in the body's "error" object or at
     * its top) become their ErrorMap errors, any other error status SERVER_ERROR.
     */
    static void deliver(int status, byte[] bytes, ApiResponseHandler handler) {
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
        Object json = null;
        try {
            json = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // not JSON: delivered as text
        }
        JSONObject object = json instanceof JSONObject ? (JSONObject) json : null;
        ErrorMap error = errorFor(status, object);
        if (error != null) {
            handler.onErrorResponse(new Error(error), object);
        } else if (object != null) {
            handler.onJsonObject(object);
        } else if (json instanceof JSONArray) {
            handler.onJsonArray((JSONArray) json);
        } else {
            handler.onText(text);
        }
    }

    private static ErrorMap errorFor(int status, JSONObject body) {
        if (body != null) {
            JSONObject inner = body.optJSONObject("error");
            int code = (inner != null ? inner : body).optInt("code");
            if (code >= 109 && code <= 112) {
                return forCode(code);
            }
        }
        if (status < 300) {
            return null;
        }
        ErrorMap byStatus = forCode(status);
        return byStatus != null && status >= 400 && status <= 404 ? byStatus : ErrorMap.SERVER_ERROR;
    }

    private static ErrorMap forCode(int code) {
        for (ErrorMap e : ErrorMap.values()) {
            if (e.getCode() == code) {
                return e;
            }
        }
        return null;
    }
}
