package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.RequestParams;

/** One request: its method, its path (relative to the client's endpoint) and its form body. */
public class HttpRequest {
    private String method = "GET";
    private String path = "";
    private RequestParams body;

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setBody(RequestParams body) {
        this.body = body;
    }

    public RequestParams getBody() {
        return body;
    }
}
