package com.ralnevan.android.analytics.internal;

import java.util.UUID;

import org.json.JSONObject;

/** Stamps every event with its session's id, made here, and the source that opened the session. */
public final class SessionIdProcessor implements EventProcessor
{
    public SessionIdProcessor(String source) {
        this.source = source;
        this.sessionId = UUID.randomUUID().toString();
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    @Override
    public final void process(JSONObject event) throws Exception {
        event.put("sessid", this.sessionId);
        event.put("src", this.source);
    }

    private final String source;
    private final String sessionId;
}
