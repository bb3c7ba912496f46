/*
 * Combines the SDK's consumer key and secret, the app key and, when a session exists, its access
 * token into one Credentials value; with no session the token is null. The session is read on each
 * call, so the token is the one current at that moment.
 */
package com.ralnevan.ww.android.network.util;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerConfig;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.network.Credentials;

/** Builds a request's credentials from the SDK's consumer credentials and the session's token. */
public class NetworkUtil {
    public static Credentials createCredentials(ServerConfig serverConfig, String appKey) {
        Credentials consumer = Ralnevan.__private.getConsumerCredentials();
        Session session = Ralnevan.__private.getSession();
        String token = session == null ? null : session.getTokenStore().getAccessToken();
        return new Credentials(consumer.getConsumerKey(), consumer.getConsumerSecret(), appKey, token);
    }
}
