package com.ralnevan.global.android.social.util;

/** Hears how turning remote notifications on or off went. */
public interface RemoteNotificationsSetEnabledHandler extends IRalnevanHttpResponseHandler {
    void onComplete();
}
