package com.ralnevan.ww.android.network.util;

import android.content.Context;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.ww.android.network.Credentials;
import com.ralnevan.ww.android.network.CredentialsProvider;

/** NetworkUtil under the bank's name, plus a provider that builds the credentials at each send. */
public class CredentialsUtil extends NetworkUtil {
    public static CredentialsProvider createCredentialsProvider(Context context, final String appKey) {
        return new CredentialsProvider() {
            @Override
            public Credentials getCredentials() {
                return createCredentials(Ralnevan.__private.getServerConfig(), appKey);
            }
        };
    }
}
