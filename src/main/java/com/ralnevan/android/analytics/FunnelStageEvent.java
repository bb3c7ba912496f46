package com.ralnevan.android.analytics;

import com.ralnevan.android.analytics.internal.AbstractAnalyticsEvent;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

/**
Models a funnel stage event.
Report events of this format to mark players getting to a given stage
of a funnel.
*/
@JsonModel
@PublicAPI
public class FunnelStageEvent extends AbstractAnalyticsEvent {
    /**
    @param evid The event id.
    @param stage The stage of the funnel the player is being tracked on.
    @param stageName Optional. If set, the stage name will be stored.
    */
    public FunnelStageEvent (String evid, int stage, String stageName) {
        // The event id is kept as given, and getEventId returns it unchanged.
        this.evid = evid;
        this.stage = stage;
        this.stageName = stageName;
    }

    @Override
    public String getEventId() {
        return this.evid;
    }

    /**
     * The payload object carries nothing. Stage data reaches the JSON only through the annotated
     * fields below.
     */
    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        return new IAnalyticsEvent.EventPayload() {  };
    }

    @JsonField(name = "evid")
    public final String evid;

    /**
     * stage and stageName both use the evpl. prefix in their JSON names, next to the top-level
     * evid.
     */
    @JsonField(name = "evpl.stage")
    public final int stage;

    @JsonField(name = "evpl.stageName")
    public final String stageName;
}
