package com.ralnevan.global.android.social.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's Facebook sign-in, kept beside the platform session: FacebookInitActivity runs the
 * sign-in (authorize, then handleActivityResult with its result), and logout signs out of it.
 */
@PrivateAPI
public final class FacebookSession {
    /** Hears how a Facebook request ended. */
    public interface FBRequestResult {
        void onSuccess(JSONObject result);

        void onError(Error error);

        void onCancel();
    }

    private static final Facebook facebook = new Facebook();

    private FacebookSession() {
    }

    /**
     * Starts the sign-in from FacebookInitActivity. When the Facebook app can't take it, the
     * activity finishes, as no result will come.
     */
    public static void authorize(final Activity activity, int requestCode) {
        boolean started = facebook.authorize(activity, requestCode, new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                Logger.info("FacebookSession", "signed in");
            }

            @Override
            public void onCancel() {
                Logger.info("FacebookSession", "sign-in cancelled");
            }
        });
        if (!started && activity instanceof FacebookInitActivity) {
            ((FacebookInitActivity) activity).finishIfNotHandled();
        }
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /** Signs out of Facebook; onSuccess gets {"signed_in": whether a sign-in was ended}. */
    public static void logout(Context context, FBRequestResult callback) {
        boolean wasSignedIn = facebook.isSessionValid();
        try {
            callback.onSuccess(new JSONObject().put("signed_in", wasSignedIn)
                    .put("result", facebook.logout(context)));
        } catch (JSONException e) {
            callback.onError(new Error(ErrorMap.FACEBOOK_ERROR, e));
        }
    }
}
