package com.ralnevan.global.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.IEventReporter;
import com.ralnevan.android.analytics.internal.AnalyticsActivity;
import com.ralnevan.android.analytics.internal.EventReporterSessionFactory;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.bank.DebitTransactionShard;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.ww.android.AuthManager;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.NetworkClientFactory;
import com.ralnevan.ww.android.network.util.NetworkUtil;
import com.ralnevan.ww.android.util.ResourceLookup;

import java.util.HashMap;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The platform SDK's entry point. A game initialises it once with its server mode, app key and
 * consumer credentials; every other SDK call checks isInitialized first.
 */
@PublicAPI
public final class Ralnevan {
    private static final String SDK_VERSION = "2.0.0";
    private static final Ralnevan instance = new Ralnevan();

    private volatile boolean initialized;
    private Context context;
    private ServerMode serverMode;
    private String appKey;
    private String appVersion;
    private Credentials consumerCredentials;
    private Session session;
    private final AuthManager authManager = new AuthManager();
    private EventReporterSessionFactory analyticsFactory;
    private IEventReporter sdkEventReporter;

    private Ralnevan() {
    }

    public static Ralnevan getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance.initialized;
    }

    /**
     * Loads the error texts (ErrorMap.Init) and keeps the given values. A null activity or server
     * mode, or an empty key, secret or version, gives InvalidParameterException and leaves the SDK
     * as it was.
     */
    public void initialize(Activity activity, ServerMode serverMode, String appKey, String appVersion,
                           String consumerKey, String consumerSecret)
            throws IEventReporter.EventReportException, InvalidParameterException {
        if (activity == null || serverMode == null || isEmpty(appKey) || isEmpty(appVersion)
                || isEmpty(consumerKey) || isEmpty(consumerSecret)) {
            throw new InvalidParameterException("initialize needs an activity, a server mode, an app key, "
                    + "an app version and the consumer key and secret");
        }
        ErrorMap.Init(activity);
        synchronized (this) {
            this.context = activity;
            this.serverMode = serverMode;
            this.appKey = appKey;
            this.appVersion = appVersion;
            this.consumerCredentials = new Credentials(consumerKey, consumerSecret, appKey, null);
            if (session == null) {
                session = new Session(activity.getApplicationContext());
            }
            if (analyticsFactory == null) {
                analyticsFactory = new EventReporterSessionFactory(
                        EventReporterSessionFactory.TargetServer.valueOf(serverMode.name().toLowerCase(java.util.Locale.US)),
                        appKey, appVersion, activity.getPackageName(), "google_play", activity.getApplicationContext());
            }
            initialized = true;
        }
        Logger.info("Ralnevan", "initialized for " + serverMode + ", app " + appKey);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ServerMode getServerMode() {
        return serverMode;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /** A new analytics activity reporting under source; its session runs from onResume to onPause. */
    public IAnalyticsActivity newAnalyticsActivity(String source) {
        return new AnalyticsActivity(source, analyticsFactory);
    }

    // The host activity's lifecycle. The core keeps no per-activity state; each analytics activity
    // follows its own host's lifecycle.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    /** Members the SDK's own classes use; not for games. */
    @PrivateAPI
    public static class __private {
        /** The one slot for SDK screens: at most one is open at a time. */
        public static final AtomicBoolean uiActivityInFlight = new AtomicBoolean(false);
        /** Set while a login runs; a second login or a logout is refused meanwhile. */
        public static final AtomicBoolean loginRegInFlight = new AtomicBoolean(false);

        /**
         * Logs the player in: with the stored session when the server still takes it, else
         * through the SDK's login screen. The handler gets onComplete(user), onCancel() (back) or
         * onError(error).
         */
        public static void login(Activity activity, OnLoginResponseHandler handler) {
            loginWithParams(activity, null, handler);
        }

        /** As login, sending params with the credentials. */
        public static void loginWithParams(Activity activity, HashMap<String, String> params,
                                           OnLoginResponseHandler handler) {
            instance.authManager.login(activity, params, handler);
        }

        public static AuthManager getAuthManager() {
            return instance.authManager;
        }

        public static Context getContext() {
            return instance.context;
        }

        public static Context getApplicationContext() {
            return instance.context == null ? null : instance.context.getApplicationContext();
        }

        public static boolean isNetworkAvailable() {
            ConnectivityManager cm = (ConnectivityManager) instance.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        /** The server config of the current mode, or null before initialize. */
        public static ServerConfig getServerConfig() {
            ServerMode mode = instance.serverMode;
            return mode == null ? null : mode.getServerConfig();
        }

        /** The credentials a request carries now: consumer key and secret, app key, session token. */
        public static Credentials getCredentials() {
            return NetworkUtil.createCredentials(getServerConfig(), instance.appKey);
        }

        public static Credentials getConsumerCredentials() {
            return instance.consumerCredentials;
        }

        public static Session getSession() {
            return instance.session;
        }

        public static NetworkClientFactory getNetworkClientFactory() {
            return new NetworkClientFactory(null);
        }

        /** Clients whose requests carry the bank store visit's id. */
        public static NetworkClientFactory getTransactionFactory(String visitId) {
            return new NetworkClientFactory(visitId);
        }

        public static int getViewId(String name) {
            return getId(name, "id");
        }

        public static int getLayoutId(String name) {
            return getId(name, "layout");
        }

        public static int getDrawableId(String name) {
            return getId(name, "drawable");
        }

        public static int getStringId(String name) {
            return ResourceLookup.getStringId(instance.context, name);
        }

        public static String getString(int id) {
            return instance.context.getString(id);
        }

        public static String getLocalizedString(String name) {
            return getString(getStringId(name));
        }

        private static int getId(String name, String type) {
            Context c = instance.context;
            return c.getResources().getIdentifier(name, type, c.getPackageName());
        }

        // ---- Bank: the debit flows in progress. A flow's shard may be added twice (by
        // Debit and by its own constructor) and is gone after one remove.
        private static final Set<DebitTransactionShard> shards =
                Collections.newSetFromMap(new IdentityHashMap<DebitTransactionShard, Boolean>());

        public static void addShard(DebitTransactionShard shard) {
            synchronized (shards) {
                shards.add(shard);
            }
        }

        public static void removeShard(DebitTransactionShard shard) {
            synchronized (shards) {
                shards.remove(shard);
            }
        }

        /** Tells the debit flows in progress that the player logged in or out. */
        public static void tellShards(boolean loggedIn) {
            DebitTransactionShard[] current;
            synchronized (shards) {
                current = shards.toArray(new DebitTransactionShard[0]);
            }
            for (DebitTransactionShard shard : current) {
                if (loggedIn) {
                    shard.onRalnevanLogin();
                } else {
                    shard.onRalnevanLogout();
                }
            }
        }

        /** The analytics factory, which Ralnevan's login and logout tell who is playing. */
        public static EventReporterSessionFactory getAnalyticsFactory() {
            return instance.analyticsFactory;
        }

        /** The SDK's own event reporter, one session opened on first use. */
        public static synchronized IEventReporter getAnalytics() throws IEventReporter.EventReportException {
            if (instance.sdkEventReporter == null) {
                instance.sdkEventReporter = instance.analyticsFactory.createSession("Ralnevan");
            }
            return instance.sdkEventReporter;
        }

        // Coin purchase: the Market billing service's nonce keeper and its binder factory.
        private static final com.ralnevan.global.android.bank.iab.PurchaseVerifier purchaseVerifier = new com.ralnevan.global.android.bank.iab.PurchaseVerifier();

        public static com.ralnevan.global.android.bank.iab.PurchaseVerifier getPurchaseVerifier() {
            return purchaseVerifier;
        }

        public static com.ralnevan.global.android.bank.iab.PurchaseVerifier getBillingConfiguration() {
            return getPurchaseVerifier();
        }

        public static com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory getMarketBillingServiceFactory() {
            return new com.ralnevan.global.android.bank.iab.GoogleMarketBillingServiceFactory();
        }
    }
}
