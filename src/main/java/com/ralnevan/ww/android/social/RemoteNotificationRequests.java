/*
 * Makes three calls on the platform's notifications resource: one delivers a payload to a user,
 * and two write and read the session user's opt-in flag at "notifications/@me/enabled". Each
 * method builds its path and form, then hands SocialRequest.send a JsonHandler. That handler turns
 * the JSON object answer into the handler's onComplete, and sends network errors and unreadable
 * answers to the handler's onError.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.RemoteNotificationSendHandler;
import com.ralnevan.global.android.social.util.RemoteNotificationsEnabledHandler;
import com.ralnevan.global.android.social.util.RemoteNotificationsSetEnabledHandler;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.util.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Remote notifications to users of the app, and whether the session user takes them. */
public final class RemoteNotificationRequests {
    private RemoteNotificationRequests() {
    }

    /** POST notifications/{userId} with the payload's JSON; the handler gets its id and published time. */
    public static void send(String userId, RemoteNotificationPayload payload, Credentials credentials, String appKey,
                            ServerConfig serverConfig, final RemoteNotificationSendHandler handler) {
        RequestParams form = new RequestParams();
        // The payload travels as one form field holding its JSON text; if it cannot be turned into
        // JSON, the handler gets INVALID_DATA and no request is sent.
        try {
            form.put("payload", payload.toJsonObject().toString());
        } catch (JSONException e) {
            handler.onError(new Error(ErrorMap.INVALID_DATA, e));
            return;
        }
        // The user id is URL-encoded as a single path segment, so a slash or space in it stays
        // inside that segment; a null id is sent as the text "null".
        SocialRequest.send(serverConfig, credentials, "POST", "notifications/" + SocialRequest.segment(userId), form,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onComplete(RemoteNotificationResponse.fromJSON(json));
            }
        });
    }

    public static void setRemoteNotificationsEnabled(boolean enabled, Credentials credentials, String appKey,
                                                     ServerConfig serverConfig,
                                                     final RemoteNotificationsSetEnabledHandler handler) {
        RequestParams form = new RequestParams();
        // The flag is sent as the form text "true" or "false".
        form.put("enabled", String.valueOf(enabled));
        SocialRequest.send(serverConfig, credentials, "PUT", "notifications/@me/enabled", form,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) {
                // Any JSON object answer counts as success, and its contents are not read.
                handler.onComplete();
            }
        });
    }

    public static void getRemoteNotificationsEnabled(Credentials credentials, String appKey, ServerConfig serverConfig,
                                                     final RemoteNotificationsEnabledHandler handler) {
        SocialRequest.send(serverConfig, credentials, "GET", "notifications/@me/enabled", null,
                new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // A missing or unreadable "enabled" field becomes SERVER_UNEXPECTED_RESPONSE
                // through the JsonHandler.
                handler.onComplete(json.getBoolean("enabled"));
            }
        });
    }
}
