/*
 * Sends a game server's token to the platform to be authorized and passes the verifier from the
 * reply to the handler.
 */
package com.ralnevan.ww.android.social;

import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.util.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/** Has the platform authorize a game server's token for the logged-in user. */
public final class AuthApi {
    private AuthApi() {
    }

    /** POST auth/token; the handler gets the verifier the game server checks. */
    public static void authorizeToken(String token, ServerConfig serverConfig, Credentials credentials, String appKey,
                                      final IRalnevanHttpResponseHandler.OnAuthorizeTokenResponseHandler handler)
            throws InvalidParameterException {
        // Only the token is validated before sending. No credentials check is made here, so
        // InvalidCredentialsConfigurationException is not declared.
        if (SocialRequest.isEmpty(token)) {
            throw new InvalidParameterException("no token to authorize");
        }
        RequestParams form = new RequestParams();
        form.put("token", token);
        SocialRequest.send(serverConfig, credentials, "POST", "auth/token", form, new SocialRequest.JsonHandler(handler) {
            @Override
            void onJson(JSONObject json) throws JSONException {
                // getString throws JSONException when the reply has no verifier member, and then
                // onComplete is not called.
                handler.onComplete(json.getString("verifier"));
            }
        });
    }
}
