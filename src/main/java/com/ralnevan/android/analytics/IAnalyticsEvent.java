package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.models.JsonModel;

/**
An event that can be reported through an IEventReporter.
JSONBuilder writes the JsonField members of the event and of the types it is built from.
*/
@JsonModel
@PublicAPI
public interface IAnalyticsEvent {
    String getEventId();

    String getEventClass();

    String getSourceType();

    EventPayload getEventPayload();

    /** The event's own data; each event type declares what it carries. */
    @JsonModel
    interface EventPayload {
    }
}
