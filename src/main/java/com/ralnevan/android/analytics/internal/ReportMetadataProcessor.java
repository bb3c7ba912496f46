package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/** Stamps every event with the time it was reported, in milliseconds since the epoch. */
public final class ReportMetadataProcessor implements EventProcessor
{
    @Override
    public final void process(JSONObject event) throws Exception {
        event.put("ts", System.currentTimeMillis());
    }
}
