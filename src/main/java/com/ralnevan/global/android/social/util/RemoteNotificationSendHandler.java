package com.ralnevan.global.android.social.util;

import com.ralnevan.global.android.data.RemoteNotificationResponse;

/** Hears how sending a remote notification went. */
public interface RemoteNotificationSendHandler extends IRalnevanHttpResponseHandler {
    void onComplete(RemoteNotificationResponse response);
}
