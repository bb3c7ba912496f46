package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/** Numbers the events of one session in the order they are processed, from 1. */
public final class SessionProcessor implements EventProcessor
{
    @Override
    public final synchronized void process(JSONObject event) throws Exception {
        event.put("evseq", ++this.sequence);
    }

    private long sequence;
}
