package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

/**
 * Base of the events that are not built on IAnalyticsEvent alone: game-class events from the game
 * client unless a subclass says otherwise.
 */
@JsonModel
public abstract class AbstractAnalyticsEvent implements IAnalyticsEvent
{
    @Override
    @JsonField(name = "evcl")
    public String getEventClass() {
        return "GAME";
    }

    @Override
    @JsonField(name = "srcty")
    public String getSourceType() {
        return "GC";
    }
}
