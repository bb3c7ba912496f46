package com.ralnevan.android.analytics.internal;

/** Something that is open until closed: a reporter session or the transport under it. */
public interface SessionLifecycle
{
    public void close() throws Exception;

    public boolean isOpen();
}
