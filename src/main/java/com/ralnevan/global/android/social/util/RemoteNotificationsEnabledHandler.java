package com.ralnevan.global.android.social.util;

/** Hears whether remote notifications are on for the user. */
public interface RemoteNotificationsEnabledHandler extends IRalnevanHttpResponseHandler {
    void onComplete(boolean enabled);
}
