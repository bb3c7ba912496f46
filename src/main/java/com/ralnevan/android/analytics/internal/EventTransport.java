package com.ralnevan.android.analytics.internal;

import com.ralnevan.ww.android.network.ResponseHandler;

/** Carries event text to the events server; the handler hears how the send went. */
public interface EventTransport extends SessionLifecycle
{
    public void enqueue(String event, ResponseHandler listener) throws Exception;
}
