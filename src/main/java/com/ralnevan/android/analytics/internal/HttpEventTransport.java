package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralnevan.ww.android.network.ResponseHandler;

import org.apache.http.HttpHost;
import org.apache.http.entity.StringEntity;

/**
 * POSTs each batch to the events host's /events path. The handler hears onStart, then onSuccess
 * with the reply body or onFailure, then onFinish, on the request's own thread. Closed, it still
 * sends what it is given (the sender's last batch and retries); isOpen tells the sender to stop
 * scheduling.
 */
public final class HttpEventTransport implements EventTransport
{
    public HttpEventTransport(HttpHost host, Context ctx) {
        this.url = host.toURI() + "/events";
        this.ctx = ctx;
    }

    @Override
    public final void enqueue(String event, final ResponseHandler listener) throws Exception {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onSuccess(String content) {
                listener.onSuccess(content);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                listener.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        // The senders keep their own locks, so the callbacks need no looper thread.
        handler.setUseSynchronousMode(true);
        this.client.post(this.ctx, this.url, new StringEntity(event, "UTF-8"), "text/plain; charset=utf-8", handler);
    }

    @Override
    public final void close() {
        this.open = false;
    }

    @Override
    public final boolean isOpen() {
        return this.open;
    }

    private final AsyncHttpClient client = new AsyncHttpClient();
    private final String url;
    private final Context ctx;
    private volatile boolean open = true;
}
