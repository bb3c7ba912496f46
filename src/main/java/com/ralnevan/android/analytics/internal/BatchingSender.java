package com.ralnevan.android.analytics.internal;

/** A transport that gathers events into batches; flush resends the batches kept after failures. */
public interface BatchingSender extends EventTransport
{
    public void flush();
}
