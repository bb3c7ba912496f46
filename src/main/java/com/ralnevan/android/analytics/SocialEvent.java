package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

import org.json.JSONObject;

/**
Generic social event
Use this to report events that represent some social interaction between the player and some third party.
@param frid An identifier for the friend the player is interacting with.
*/
@JsonModel
@PublicAPI
public class SocialEvent implements IAnalyticsEvent {
    /**
     * frid is serialized at top level under its own name, beside evid and evpl. All values are
     * stored as passed.
     */
    public SocialEvent (String evid, String frid, JSONObject evpl) {
        this.evid = evid;
        this.frid = frid;
        this.evpl = evpl;
    }


    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {  };
    }

    /**
     * Class SOCL and source GC are constants, so every SocialEvent carries them regardless of
     * constructor input.
     */
    @Override
    @JsonField(name = "evcl")
    public String getEventClass() {
        return "SOCL";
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

    @JsonField(name = "frid")
    public final String frid;

    @JsonField(name = "evpl")
    public final JSONObject evpl;
}
