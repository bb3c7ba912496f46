package com.ralnevan.android.analytics.internal;

import org.json.JSONObject;

/** Stamps every event with the logged-in player and the time that player's login began. */
public final class LoginProcessor implements EventProcessor
{
    public LoginProcessor(long userInitTimestamp, String userId) {
        this.userInitTimestamp = userInitTimestamp;
        this.userId = userId;
    }

    @Override
    public final void process(JSONObject event) throws Exception {
        event.put("userid", this.userId);
        event.put("userinit", this.userInitTimestamp);
    }

    private final long userInitTimestamp;
    private final String userId;
}
