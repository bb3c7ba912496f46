/*
 * Keeps one EventReporterSession behind a fixed facade and replaces it when the user logs out.
 * Report, close, isOpen and id calls all go to the current session; login records the user and
 * forwards it, while logout clears the user and builds a new session on the same executor,
 * transport and processors, with its own SessionIdProcessor and SessionStartEvent.
 */
package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;

import java.util.concurrent.ExecutorService;

public final class LazyEventReporterSession implements IEventReporterSession {

    public LazyEventReporterSession (ExecutorService executor, EventTransport transport, Iterable<EventProcessor> processors, String source) throws IEventReporter.EventReportException {
        // The source name is handed to SessionIdProcessor, which makes each underlying
        // session's own id.
        this(executor, transport, processors, source, (byte)0);
    }


    private LazyEventReporterSession (ExecutorService executor, EventTransport transport, Iterable<EventProcessor> processors, String source, byte notused) throws IEventReporter.EventReportException {
        this.executor = executor;
        this.transport = transport;
        this.processors = processors;
        this.loginTimestamp = 0;
        this.userId = null;
        this.source = source;
        this.rebuildReporter();
    }

    private synchronized void rebuildReporter() throws IEventReporter.EventReportException {
        // The logged-in variant needs both a nonzero timestamp and a user id; a timestamp of 0
        // with a user id still yields an anonymous session. The processors iterable is walked
        // again on each rebuild.
        if (this.loginTimestamp != 0 && this.userId != null) {
            this.reporter = new EventReporterSession(this.executor, this.transport, this.processors, this.loginTimestamp, this.userId, this.source);
        } else {
            this.reporter = new EventReporterSession(this.executor, this.transport, this.processors, this.source);
        }
    }

    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        this.reporter.report(event);
    }

    @Override
    public final void close() throws Exception {
        this.reporter.close();
    }

    @Override
    public final boolean isOpen() {
        return this.reporter.isOpen();
    }

    @Override
    public final synchronized void login(long userInitTimestamp, String userId) throws IEventReporterSession.AlreadyLoggedInException {
        // The fields change before forwarding, so they are set even when the wrapped session
        // throws AlreadyLoggedInException.
        this.loginTimestamp = userInitTimestamp;
        this.userId = userId;
        this.reporter.login(userInitTimestamp, userId);
    }


    @Override
    public final synchronized void logout() throws IEventReporter.EventReportException {
        this.loginTimestamp = 0;
        this.userId = null;
        // Rebuilding is what drops the login, since EventReporterSession's logout does nothing and
        // cannot remove its LoginProcessor.
        this.rebuildReporter();
    }


    @Override
    public final String getSessionId() {
        return this.reporter.getSessionId();
    }

    @Override
    public final void reportJson(String eventJson) throws IEventReporter.EventReportException {
        this.reporter.reportJson(eventJson);
    }

    /**
     * Volatile so unsynchronized callers such as report see a session swapped in by logout on
     * another thread.
     */
    private volatile EventReporterSession reporter;
    private ExecutorService executor;
    private EventTransport transport;
    private Iterable<EventProcessor> processors;

    // current logged in user handling
    private long loginTimestamp;
    private String userId;
    private String source;
}
