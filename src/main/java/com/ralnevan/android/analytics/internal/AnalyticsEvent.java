package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own events (game list clicks, bank steps, shares): an event id and a payload object.
 */
@JsonModel
public final class AnalyticsEvent extends AbstractAnalyticsEvent
{
    public AnalyticsEvent(String evid, JSONObject payload) {
        this.evid = evid;
        this.evpl = payload;
    }

    /** An event whose payload holds the one value given under name. */
    public AnalyticsEvent(String evid, String name, String value) {
        this.evid = evid;
        this.evpl = new JSONObject();
        try {
            this.evpl.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid payload name: " + name, e);
        }
    }

    @Override
    public String getEventId() {
        return this.evid;
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {  };
    }

    @JsonField(name = "evid")
    public final String evid;

    @JsonField(name = "evpl")
    public final JSONObject evpl;
}
