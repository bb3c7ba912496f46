package com.ralnevan.android.analytics;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
General Event reporter interface. Use this object to report events to the analytics backend.
*/
@PublicAPI
public interface IEventReporter {
    /**
    Report an event to the Analytics framework.
    May accumulate multiple events before sending out a batch request to the backend.
    */
    public void report (IAnalyticsEvent event) throws EventReportException;

    /**
     * Checked wrapper for failures to build or send an event. The underlying exception is kept as
     * the cause.
     */
    public class EventReportException extends Exception {

        public EventReportException(String message, Exception cause) {
            super(message, cause);
        }

        private static final long serialVersionUID = 1L;
    }
}
