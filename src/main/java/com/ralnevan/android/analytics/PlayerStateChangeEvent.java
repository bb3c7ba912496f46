package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.AbstractPlayerEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

import org.json.JSONObject;

/**
Models a player changing state.
Use this to track the changes the player induces on the state of the game
*/
@JsonModel
@PublicAPI
public class PlayerStateChangeEvent extends AbstractPlayerEvent {
    /**
    change describes the change the player just induced on the game state.
    */
    public PlayerStateChangeEvent (String evid, JSONObject change, JSONObject plst) {
        // change and plst are stored as passed, not copied.
        this.change = change;
        this.evid = evid;
        this.plst = plst;
    }


    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {  };
    }

    /**
     * getEventId returns the constant PLSTCHANGE and ignores the evid argument. The evid field is
     * serialized on its own.
     */
    @Override
    @JsonField(name = "evcl")
    public String getEventId() {
        return "PLSTCHANGE";
    }



    @JsonField(name = "evid")
    public final String evid;

    @JsonField(name = "evpl.plst")
    public final JSONObject plst;

    @JsonField(name = "change")
    public final JSONObject change;
}
