/*
 * Ties an activity lifecycle to one reporter session from the factory: onResume creates a fresh
 * session for the source name, onPause closes it, and onStart and onStop do nothing. Every use of
 * the session field is synchronized on this object, and report drops events until a session has
 * been created.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.util.Logger;

/**
 AnalyticsActivity implements the IAnalyticsActivity interface on top of an EventReporterSession.
 */
public final class AnalyticsActivity implements IAnalyticsActivity 
{
    public AnalyticsActivity(String sourceName, EventReporterSessionFactory factory) {
        super();
        this.sourceName = sourceName;
        this.factory = factory;
    }

    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        synchronized (this) {
            if (this.session == null) {
                Logger.debug(this.tag, "Dropping analytics event, because onStart has not been called.");
            } else {
                this.session.report(event);
            }
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
        synchronized (this) {
            try {
                // A close failure is logged and swallowed so the lifecycle callback never throws;
                // the field keeps the closed session until the next onResume replaces it.
                if (this.session != null) {
                    this.session.close();
                }
            } catch (Exception e) {
                Logger.errorThrowable(this.tag, "Error closing session", e);
            }
        }
    }

    @Override
    public final void onResume() {
        synchronized (this) {
            try {
                // If creation fails, the exception is only logged and any earlier session stays in
                // the field.
                this.session = this.factory.createSession(this.sourceName);
            } catch (IEventReporter.EventReportException e) {
                Logger.errorThrowable(this.tag, "Error creating session", e);
            }
        }
    }

    final String tag = "AnalyticsActivity";
    IEventReporterSession session;
    EventReporterSessionFactory factory;
    final String sourceName;
}
