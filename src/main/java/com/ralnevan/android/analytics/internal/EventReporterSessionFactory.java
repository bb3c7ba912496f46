package com.ralnevan.android.analytics.internal;

import android.content.Context;

import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.global.android.DebugHostSettings;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.util.FailedRequestStore;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;

/**
 * Creates reporter sessions that share one executor, one failed-request store and the app and
 * device processors. It keeps track of sessions created while no user is known.
 */
public final class EventReporterSessionFactory
{
    public enum TargetServer {
        sandbox,
        staging,
        production
    }

    /**
     * Opening the "analytics" store here means every BatchSender made by this factory persists and
     * retries failures under that same name.
     */
    public EventReporterSessionFactory (TargetServer targetServer, String appId, String appVersion, String appName, String appStore, Context ctx) throws IEventReporter.EventReportException {
        super();
        this.targetServer = targetServer;

        // ---- Initialize app info
        this.processors.add( new AppInfoProcessor(appId, appVersion, appName, appStore) );
        this.processors.add(new DeviceInfoProcessor(ctx));

        this.ctx = ctx;
        this.failedRequests = new FailedRequestStore(ctx);
        failedRequests.open("analytics");

        // A single worker thread runs the dispatch tasks of every session. Events are processed
        // and enqueued in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
    Create new Event Reporter Session with a given source name.
    If there is a currently logged in player, the new Session will contain information
    about that player in the reported events.
    */
    public final synchronized IEventReporterSession createSession(String source) throws IEventReporter.EventReportException {
        // With a known user the session starts logged in and is not tracked. Otherwise a lazy
        // session is registered so that later login and logout calls reach it. Each session gets
        // its own sender and processor list.
        IEventReporterSession session;
        if (this.userId != null) {
             session = new EventReporterSession(this.executor, this.createBatchSender(), this.createProcessors(), this.loginTimestamp, this.userId, source);
        } else {
             session = new LazyEventReporterSession(this.executor, this.createBatchSender(), this.createProcessors(), source);
             // The map holds sessions weakly, so a lazy session drops out once callers release it.
             // Access shares this lock with login and logout.
             synchronized (this) { 
                 this.sessions.put(session, null);
             }
        }
        return session;
    }

    /**
     * Builds a fresh list on each call, while the shared app and device processors are reused by
     * reference. Validation comes last, after session, identity and metadata fields are added.
     */
    private List<EventProcessor> createProcessors() {
        List<EventProcessor> result = new ArrayList<EventProcessor>();
        result.addAll(this.processors);
        result.add(new SessionProcessor());
        result.add(new IdentityProcessor());
        result.add(new ReportMetadataProcessor());
        result.add(new EventPayloadValidator());
        return result;
    }

    /**
     * Each call creates a new transport and a new sender with its own timer. A null or unsupported
     * target ends up as EventReportException.
     */
    public final BatchingSender createBatchSender() throws IEventReporter.EventReportException {
        HttpHost httpHost;
        try {
            TargetServer server = this.targetServer;
            switch (server) {
                case sandbox:
                     httpHost = new HttpHost("events-sandbox.example", 443, "https");
                    break;
                case staging:
                    httpHost = new HttpHost("events-sandbox.example", 443, "https");
                    break;
                case production:
                    httpHost = new HttpHost("events.example", 443, "https");
                    break;
                default:
                    throw new Exception("Unsupport target server value:" + server.toString());
            }
            // Outside production the host settings may name another events host, e.g. 127.0.0.1:8080 (plain http).
            if (server != TargetServer.production) {
                httpHost = HttpHost.create(DebugHostSettings.host("eventsHost", httpHost.toURI()));
            }
        } catch (Exception e) {
            throw new IEventReporter.EventReportException("Error getting http host", e);
        }

        HttpEventTransport transport = new HttpEventTransport(httpHost, ctx);
        return new BatchSender(transport, failedRequests);
    }

    /**
        Handle user login for sessions currently in memory.
        Changes internal state so that future sessions created will send login information to the backend
        in any of the reported events.
    */
    public final void login(long userInitTimestamp, String userId) {
        // The user is stored before the sessions are notified, so sessions created afterwards
        // start logged in.
        synchronized (this) {
            this.loginTimestamp = userInitTimestamp;
            this.userId = userId;
            for (IEventReporterSession sess : this.sessions.keySet()) {
                try {
                    // A session that already has a login is logged and skipped, and the rest still
                    // receive the new user.
                    sess.login(userInitTimestamp, userId);
                } catch (IEventReporterSession.AlreadyLoggedInException e) {
                    e.printStackTrace();
                    Logger.errorThrowable("EventReporterSessionFactory", "Already logged in for a analytics session.", e);
                }
            }
        }
    }

    /**
        Handle user logout for sessions currently in memory.
        Changes internal state so that future sessions created don't send player information to the backend.
        Logs out all instances of LazyEventReporterSession in memory.
    */
    public final void logout() {
        synchronized (this) {
            // A zero timestamp with a null user is the logged-out state that
            // LazyEventReporterSession also checks.
            this.loginTimestamp = 0;
            this.userId = null;
            // Only lazy sessions are tracked, so sessions created while a user was logged in are
            // not logged out here.
            for (IEventReporterSession sess : this.sessions.keySet()) {
                try {
                    sess.logout();
                } catch (IEventReporter.EventReportException e) {
                    Logger.errorThrowable("EventReporterSessionFactory", "EventReportException", e);
                }
            }
        }
    }

    private TargetServer targetServer;
    private List<EventProcessor> processors = new ArrayList<EventProcessor>();
    private FailedRequestStore failedRequests;
    private ExecutorService executor;

    // current logged in user handling
    long loginTimestamp;
    String userId;
    private WeakHashMap<IEventReporterSession, Void> sessions = new WeakHashMap<IEventReporterSession, Void>();

    private Context ctx;
}
