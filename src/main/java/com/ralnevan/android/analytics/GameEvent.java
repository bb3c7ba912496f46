/*
 * Describes a general game event: the constructor stores the event id, a payload object and a
 * player-state object, and the JsonField annotations name the keys for those fields and for the
 * fixed class and source values. The class is always "GAME" and the source type always "GC";
 * getEventPayload returns an empty payload object, so the caller's data sits only in the evpl and
 * plst fields.
 */
package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

import org.json.JSONObject;

/**
General-purpose Game-specific event.
Use this event to report events that are not covered by other specialized events.
*/
@JsonModel
@PublicAPI
public class GameEvent implements IAnalyticsEvent {
    public GameEvent (String evid, JSONObject evpl, JSONObject plst) {
        this.evid = evid;
        this.evpl = evpl;
        this.plst = plst;
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {  };
    }

    @Override
    @JsonField(name = "evcl")
    public String getEventClass() {
        return "GAME";
    }

    @Override
    public String getEventId() {
        return this.evid;
    }

    @Override
    @JsonField(name = "srcty")
    public String getSourceType() {
        return "GC";
    }


    @JsonField(name = "evid")
    public final String evid;

    @JsonField(name = "evpl")
    public final JSONObject evpl;

    @JsonField(name = "evpl.plst")
    public final JSONObject plst;
}
