package com.ralnevan.ww.android;

import android.app.Activity;
import android.content.Intent;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.global.android.social.util.InvalidConfigurationException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.us.android.data.MBUUser;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the player in and out of the platform. Login reuses the stored session token when the
 * server still takes it; otherwise it shows the login screen, which sends the credentials (and
 * the game's login params) for a login token, trades that for the session's access token and
 * loads the current user. Credentials the platform refuses leave the screen open for another
 * try. One login runs at a time (loginRegInFlight); the screen holds the SDK's screen slot
 * (uiActivityInFlight) while it is open.
 */
public final class AuthManager {
    private OnLoginResponseHandler pending;
    private boolean screenShown;
    private LoginActivity screen;

    public void login(Activity activity, HashMap<String, String> params, OnLoginResponseHandler handler) {
        if (!Ralnevan.isInitialized()) {
            handler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
            return;
        }
        if (!Ralnevan.__private.isNetworkAvailable()) {
            handler.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE));
            return;
        }
        if (!Ralnevan.__private.loginRegInFlight.compareAndSet(false, true)) {
            handler.onError(new Error(ErrorMap.LOGINREG_ALREADY_IN_FLIGHT));
            return;
        }
        synchronized (this) {
            pending = handler;
            screenShown = false;
        }
        if (Ralnevan.__private.getSession().getTokenStore().getAccessToken() != null) {
            resumeSession(activity, params);
        } else {
            showScreen(activity, params);
        }
    }

    /** The stored token still names a session: the player is in without the screen. */
    private void resumeSession(final Activity activity, final HashMap<String, String> params) {
        loadCurrentUser(new ApiResponseHandler() {
            @Override
            public void onJsonObject(JSONObject response) {
                userLoaded(response);
            }

            @Override
            public void onError(Error error) {
                if (error.getCode() == ErrorMap.UNAUTHORIZED.getCode()) {
                    Ralnevan.__private.getSession().getTokenStore().clearTokens();
                    showScreen(activity, params);
                } else {
                    finish(null, error);
                }
            }
        });
    }

    private void showScreen(Activity activity, HashMap<String, String> params) {
        if (!Ralnevan.__private.uiActivityInFlight.compareAndSet(false, true)) {
            finish(null, new Error(ErrorMap.UI_ACTIVITY_ALREADY_SHOWING));
            return;
        }
        synchronized (this) {
            screenShown = true;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("params", params == null ? new HashMap<String, String>() : params);
        activity.startActivity(intent);
    }

    /**
     * The login screen joins the login that opened it, which closes it when it ends. False when
     * no login waits for it (the process was restarted under it).
     */
    public synchronized boolean attach(LoginActivity loginScreen) {
        screen = pending == null ? null : loginScreen;
        return screen != null;
    }

    /** The screen's credentials: login token, then the session, then the current user. */
    public void sendCredentials(String username, String password, Map<String, String> params) {
        RequestParams form = new RequestParams();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.put(e.getKey(), e.getValue());
        }
        form.put("username", username);
        form.put("password", password);
        post("login", form, new Step() {
            @Override
            void next(JSONObject response) throws Exception {
                RequestParams token = new RequestParams();
                token.put("login_token", response.getString("login_token"));
                post("session", token, new Step() {
                    @Override
                    void next(JSONObject session) throws Exception {
                        Ralnevan.__private.getSession().getTokenStore().setAccessToken(session.getString("access_token"));
                        loadCurrentUser(new Step() {
                            @Override
                            void next(JSONObject user) {
                                userLoaded(user);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Error error) {
                if (error.getCode() == ErrorMap.UNAUTHORIZED.getCode()) {
                    refused();
                } else {
                    finish(null, error);
                }
            }
        });
    }

    /** The platform refused the credentials: the login stays pending while the screen asks again. */
    private synchronized void refused() {
        if (pending != null && screen != null) {
            screen.showRefused();
        }
    }

    /** The screen was left with back or closed; nothing when the login has already ended. */
    public void cancel() {
        finish(null, null);
    }

    /**
     * Ends the platform session: tells the server and forgets the user. The caller clears the
     * stored tokens (the request has taken its token by then).
     */
    public void logout() throws InvalidConfigurationException {
        if (!Ralnevan.isInitialized()) {
            throw new InvalidConfigurationException("Ralnevan is not initialized");
        }
        Session session = Ralnevan.__private.getSession();
        if (session.getTokenStore().getAccessToken() != null) {
            HttpRequest request = new HttpRequest();
            request.setMethod("DELETE");
            request.setPath("session");
            send(request, new ApiResponseHandler() {
                @Override
                public void onError(Error error) {
                    Logger.error("AuthManager", "logout on the server failed: " + error);
                }
            });
        }
        session.setUser(null);
        if (Ralnevan.__private.getAnalyticsFactory() != null) {
            Ralnevan.__private.getAnalyticsFactory().logout();
        }
        Ralnevan.__private.tellShards(false);
    }

    private void userLoaded(JSONObject json) {
        synchronized (this) {
            if (pending == null) {
                return; // cancelled meanwhile
            }
        }
        User user = MBUUser.fromJson(json);
        Ralnevan.__private.getSession().setUser(user);
        if (Ralnevan.__private.getAnalyticsFactory() != null) {
            Ralnevan.__private.getAnalyticsFactory().login(System.currentTimeMillis(), user.getId());
        }
        Ralnevan.__private.tellShards(true);
        finish(user, null);
    }

    private void finish(User user, Error error) {
        OnLoginResponseHandler handler;
        synchronized (this) {
            handler = pending;
            pending = null;
            if (screen != null) {
                screen.finish();
                screen = null;
            }
            if (screenShown) {
                Ralnevan.__private.uiActivityInFlight.set(false);
            }
            screenShown = false;
        }
        if (handler == null) {
            return;
        }
        Ralnevan.__private.loginRegInFlight.set(false);
        if (user != null) {
            handler.onComplete(user);
        } else if (error != null) {
            handler.onError(error);
        } else {
            handler.onCancel();
        }
    }

    private void loadCurrentUser(ApiResponseHandler handler) {
        HttpRequest request = new HttpRequest();
        request.setPath("people/@me");
        send(request, handler);
    }

    private void post(String path, RequestParams form, ApiResponseHandler handler) {
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setPath(path);
        request.setBody(form);
        send(request, handler);
    }

    private void send(HttpRequest request, ApiResponseHandler handler) {
        try {
            NetworkClient client = Ralnevan.__private.getNetworkClientFactory().createClient(1);
            client.send(request, handler);
        } catch (InvalidCredentialsConfigurationException e) {
            handler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
        }
    }

    /** One step of the login: its JSON object answer goes on to next; any failure ends the login. */
    private abstract class Step extends ApiResponseHandler {
        abstract void next(JSONObject response) throws Exception;

        @Override
        public void onJsonObject(JSONObject response) {
            try {
                next(response);
            } catch (Exception e) {
                finish(null, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
            }
        }

        @Override
        public void onJsonArray(org.json.JSONArray response) {
            finish(null, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
        }

        @Override
        public void onText(String response) {
            finish(null, new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
        }

        @Override
        public void onError(Error error) {
            finish(null, error);
        }
    }
}
