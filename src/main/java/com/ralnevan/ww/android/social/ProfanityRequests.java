/*
 * Sends one sentence to the platform's profanity endpoint and hands the caller's handler a yes or
 * no. SocialRequest.send carries the form with the given server config and credentials. The
 * anonymous JsonHandler reads the "profane" flag, and a network error or an answer without that
 * flag reaches the handler's onError.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.util.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the platform whether a sentence is profane. */
public final class ProfanityRequests {
    private ProfanityRequests() {
    }

    /** POST profanity: the handler gets true when the sentence is profane. */
    public static void checkProfanity(String sentence, ServerConfig serverConfig, Credentials credentials, String appKey,
                                      final IRalnevanHttpResponseHandler.OnCheckProfanityResponseHandler handler)
            throws InvalidParameterException {
        // A null or empty sentence is refused before any request is made, so the caller gets the
        // exception and the handler hears nothing.
        if (SocialRequest.isEmpty(sentence)) {
            throw new InvalidParameterException("no sentence to check");
        }
        RequestParams form = new RequestParams();
        form.put("sentence", sentence);
        SocialRequest.send(serverConfig, credentials, "POST", "profanity", form, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                handler.onComplete(json.getBoolean("profane"));
            }
        });
    }
}
