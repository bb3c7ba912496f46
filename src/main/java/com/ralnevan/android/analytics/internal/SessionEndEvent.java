/*
 * The event a session reports when it closes: id SESSIONEND, class SESSION in place of the
 * inherited GAME, and the inherited source GC.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.global.android.models.JsonField;
import com.ralnevan.global.android.models.JsonModel;

/** Reported by a reporter session when it closes. */
@JsonModel
public final class SessionEndEvent extends AbstractAnalyticsEvent
{
    @Override
    @JsonField(name = "evid")
    public String getEventId() {
        return "SESSIONEND";
    }

    @Override
    public String getEventClass() {
        return "SESSION";
    }

    @Override
    public IAnalyticsEvent.EventPayload getEventPayload() {
        // Each call returns a new payload with no members.
        return new IAnalyticsEvent.EventPayload() {  };
    }
}
