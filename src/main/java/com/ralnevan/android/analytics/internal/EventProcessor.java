package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/** One step an event passes before it is sent: adds fields to the event, or rejects it by throwing. */
public interface EventProcessor
{
    public void process(JSONObject event) throws Exception;
}
