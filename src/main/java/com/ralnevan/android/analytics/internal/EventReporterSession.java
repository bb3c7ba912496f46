package com.ralnevan.android.analytics.internal;

import com.ralnevan.android.analytics.IAnalyticsEvent;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.models.JSONBuilder;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.ResponseHandler;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends events through the shared executor. Each event passes through this session's processor
 * list before the JSON string goes to the transport.
 */
public final class EventReporterSession implements IEventReporterSession
{
    public EventReporterSession (ExecutorService executor, EventTransport transport, Iterable<EventProcessor> processors, long userInitTimestamp, String userId, String source) throws IEventReporter.EventReportException {
        // The login processor is added ahead of the shared processors, so it runs first on every
        // event.
        this.processors.add(new LoginProcessor(userInitTimestamp, userId));
        this.initialize(executor, transport, processors, source);
    }

    public EventReporterSession (ExecutorService executor, EventTransport transport, Iterable<EventProcessor> processors, String source) throws IEventReporter.EventReportException {
        this.initialize(executor, transport, processors, source);
    }

    private void initialize(ExecutorService executor, EventTransport transport, Iterable<EventProcessor> processors, String source) throws IEventReporter.EventReportException {
        this.executor = executor;
        this.transport = transport;
        for (EventProcessor p : processors) {
            this.processors.add(p);
        }

        // SessionIdProcessor comes after the shared processors. Its id is read once here and
        // returned by getSessionId.
        SessionIdProcessor sessionProcessor = new SessionIdProcessor(source);
        this.processors.add(sessionProcessor);
        this.sessionId = sessionProcessor.getSessionId();

        // Creating a session always queues a SessionStartEvent. The processors must already be in
        // place, because the event runs through them.
        this.report(new SessionStartEvent());
    }

    @Override
    public final String getSessionId() {
        return this.sessionId;
    }

    /**
    Handle user login for this session.
    Changes internal state so that future events reported to this session
    add login information to the reported events.
    */
    @Override
    public final void login(long userInitTimestamp, String userId) throws AlreadyLoggedInException  {
        // check if already logged in
        LoginProcessor login = null;
        // Only one LoginProcessor may exist, so a second login throws instead of stacking.
        for (EventProcessor p : this.processors) {
            if (p instanceof LoginProcessor) {
                login = (LoginProcessor)p;
                break;
            }
        }

        if (login != null) {
            throw new AlreadyLoggedInException("User already logged in");
        }

        // A login added later is appended, so it runs after SessionIdProcessor on the following
        // events.
        this.processors.add(new LoginProcessor(userInitTimestamp, userId));
    }

    /**
        Handle user logout for this session.
        Since the login status is handled by different implementations of this interface,
        this method is left with no semantics. The LazyEventReporterSession handles
        logouts re-creating the underlying session.
    */
    @Override
    public final void logout() {
        // NOP in this implementation
    }


    @Override
    public final void report(IAnalyticsEvent event) throws IEventReporter.EventReportException {
        try {
            // The event is converted on the caller's thread, so conversion errors surface here.
            // Errors during processing are only logged later.
            JSONObject evtMap = new JSONBuilder().toJSONObject(event);
            this.dispatch(evtMap);
        } catch (JSONBuilder.JSONConversionException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    @Override
    public final void reportJson(String eventJson) throws IEventReporter.EventReportException {
        try {
            // Invalid JSON text is rejected right away with EventReportException.
            this.dispatch(new JSONObject(eventJson));
        } catch (JSONException e) {
            throw new IEventReporter.EventReportException("Error constructing event request", e);
        }
    }

    /**
     * Processing and enqueueing run on the executor, so the caller returns before the event is
     * sent.
     */
    private void dispatch(final JSONObject evtMap) throws IEventReporter.EventReportException {
        this.executor.submit(new Runnable() {
            @Override
            public final void run() {
                String strEvent;
                try {
                    // Process event in order, reading/writing the reported event map
                    for (EventProcessor p : processors) {
                        // Processors run in list order, and each one modifies the same map in
                        // place.
                        p.process(evtMap);
                    }
                    strEvent = evtMap.toString();
                } catch (Exception e) {
                    // A rejected event is dropped, not sent as a blank record.
                    Logger.errorThrowable("EventReporterSession", "Exception sending event:", e);
                    return;
                }

                try {
                    transport.enqueue(strEvent, new ResponseHandler() {});
                } catch (Exception e) {
                    Logger.errorThrowable("EventReporterSession", "Exception sending event:", e);
                }
            }
        });
    }

    @Override
    public final void close() throws Exception {
        // The end event is queued on the single-thread executor after every earlier event from
        // this session.
        synchronized (this) {
            // Report the end of the session, then close the transport on the executor, once the
            // end event has been enqueued.
            this.report(new SessionEndEvent());
            this.executor.submit(new Runnable() {
                @Override
                public final void run() {
                    try {
                        transport.close();
                    } catch (Exception e) {
                        Logger.errorThrowable("EventReporterSession", "Exception closing transport:", e);
                    }
                }
            });
        }
    }

    @Override
    public final boolean isOpen() {
        return this.transport.isOpen();
    }

    private EventTransport transport;
    private String sessionId;
    private CopyOnWriteArrayList<EventProcessor> processors = new CopyOnWriteArrayList<EventProcessor>();
    private ExecutorService executor;
}
