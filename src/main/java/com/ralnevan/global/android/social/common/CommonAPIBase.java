package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.Session;

/** Base of the SDK's static API classes: the checks every call makes first. */
public abstract class CommonAPIBase {

    @PrivateAPI
    public static class __private {
        public static boolean isInitialized() {
            return Ralnevan.isInitialized();
        }

        public static Error getInitError() {
            return new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
        }

        /** The SDK is initialised and a player is logged in with a token. */
        public static boolean hasValidSession() {
            Session session = Ralnevan.isInitialized() ? Ralnevan.__private.getSession() : null;
            return session != null && session.isValid();
        }

        public static Error invalidSessionError() {
            return new Error(ErrorMap.COMMON_APIINVALID_SESSION);
        }
    }
}
