/*
 * Looks up one player's profile by id through the platform's people query and hands it over as an
 * MBUParcelableUser. The credentials are checked before anything is sent. The answer is read as a
 * paged result, and only its first entry is used.
 */
package com.ralnevan.ww.android.social;

import android.content.Context;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.PageOptionsResult;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** Another player's profile, for the profile screen. */
public final class UserLookup {
    private UserLookup() {
    }

    /** GET people?ids=[userId]; the handler gets the profile as an MBUParcelableUser. */
    public static void fetchUser(Context context, Credentials credentials, String appKey, String userId,
                                 final IRalnevanHttpResponseHandler.OnGetUserResponseHandler handler)
            throws InvalidCredentialsConfigurationException {
        ServerConfig config = Ralnevan.__private.getServerConfig();
        // Throws before sending when the server config or credentials are missing or the consumer
        // key is empty.
        SocialRequest.checkCredentials(config, credentials);
        // The id goes as a URL-encoded JSON array of one: for the id u1 the path is
        // people?ids=%5B%22u1%22%5D.
        String path = "people" + SocialRequest.query("ids", SocialRequest.list(Collections.singletonList(userId)));
        SocialRequest.send(config, credentials, "GET", path, null, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                PageOptionsResult page = new PageOptionsResult(json);
                // No matching entry is reported as RECORD_NOT_FOUND rather than as an empty
                // success.
                if (page.getEntries().isEmpty()) {
                    handler.onError(new Error(ErrorMap.RECORD_NOT_FOUND));
                } else {
                    handler.onComplete(MBUParcelableUser.createFromJson(page.getEntries().get(0).getValue()));
                }
            }
        });
    }
}
