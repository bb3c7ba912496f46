package com.ralnevan.android.analytics.internal;

import java.util.UUID;

import org.json.JSONObject;

/** Gives every event an id of its own, so the server can tell a resent event from a new one. */
public final class IdentityProcessor implements EventProcessor
{
    @Override
    public final void process(JSONObject event) throws Exception {
        event.put("evuid", UUID.randomUUID().toString());
    }
}
