/*
 * Reads, writes and deletes a user's key-value app data on the platform. Each method validates its
 * arguments and credentials first, throwing before anything is sent. It then builds a path and
 * gives it to SocialRequest.send with a JsonHandler, whose onJson turns the JSON reply into the
 * callback's type. The update and delete replies share the failed-keys parsing.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The app's key-value data per user on the platform (appdata/{userId}). */
public final class AppdataApi {
    private AppdataApi() {
    }

    /** GET appdata/{userId}?keys=[...]: the values of the keys that are set (all keys when none given). */
    public static void getEntries(String userId, List<String> keys, ServerConfig serverConfig, Credentials credentials,
                                  String appKey, final IRalnevanHttpResponseHandler.OnGetAppDataResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        // The user id is checked before the credentials, so a missing id is reported first.
        if (SocialRequest.isEmpty(userId)) {
            throw new InvalidParameterException("no user id");
        }
        SocialRequest.checkCredentials(serverConfig, credentials);
        String path = "appdata/" + SocialRequest.segment(userId)
                + SocialRequest.query("keys", keys == null || keys.isEmpty() ? null : SocialRequest.list(keys));
        SocialRequest.send(serverConfig, credentials, "GET", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // Each top-level member of the reply becomes one entry; e.g.
                // {"level":"3","coins":"50"} gives a map with two pairs. A new map is built for
                // each reply.
                HashMap<String, String> data = new HashMap<String, String>();
                for (Iterator<String> i = json.keys(); i.hasNext();) {
                    String key = i.next();
                    data.put(key, json.getString(key));
                }
                handler.onComplete(data);
            }
        });
    }

    /** PUT appdata/@me: stores the pairs; the handler gets the keys that were not stored. */
    public static void updateEntries(Map<String, String> data, ServerConfig serverConfig, Credentials credentials,
                                     String appKey, final IRalnevanHttpResponseHandler.OnUpdateAppDataResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        if (data == null || data.isEmpty()) {
            throw new InvalidParameterException("no entries to update");
        }
        SocialRequest.checkCredentials(serverConfig, credentials);
        RequestParams form = new RequestParams();
        // Each pair becomes one form field in the map's iteration order; a null value is sent as
        // an empty field by RequestParams.
        for (Map.Entry<String, String> e : data.entrySet()) {
            form.put(e.getKey(), e.getValue());
        }
        SocialRequest.send(serverConfig, credentials, "PUT", "appdata/@me", form, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // An empty list means every pair was stored.
                handler.onComplete(failed(json));
            }
        });
    }

    /** DELETE appdata/@me?keys=[...]: the handler gets the keys that could not be deleted. */
    public static void deleteEntries(List<String> keys, ServerConfig serverConfig, Credentials credentials,
                                     String appKey, final IRalnevanHttpResponseHandler.OnDeleteAppDataResponseHandler handler)
            throws InvalidParameterException, InvalidCredentialsConfigurationException {
        // Unlike getEntries, an empty key list is an error here, not a request for all keys.
        if (keys == null || keys.isEmpty()) {
            throw new InvalidParameterException("no keys to delete");
        }
        SocialRequest.checkCredentials(serverConfig, credentials);
        String path = "appdata/@me" + SocialRequest.query("keys", SocialRequest.list(keys));
        SocialRequest.send(serverConfig, credentials, "DELETE", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onComplete(failed(json));
            }
        });
    }

    /**
     * Copies the reply's failed array, in order, into a list of strings; e.g. {"failed":["a","b"]}
     * gives [a, b]. An empty array gives an empty list, and a missing failed member makes
     * getJSONArray throw JSONException.
     */
    private static ArrayList<String> failed(JSONObject json) throws JSONException {
        JSONArray failed = json.getJSONArray("failed");
        ArrayList<String> keys = new ArrayList<String>();
        for (int i = 0; i < failed.length(); i++) {
            keys.add(failed.getString(i));
        }
        return keys;
    }
}
