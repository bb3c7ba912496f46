package com.ralnevan.ww.android.network;

import android.content.Context;

/** NetworkClient under the name the profile screens use (setEndpoint, send). */
public class ServiceClient extends NetworkClient {
    public ServiceClient(Context context, String endpoint, String visitId) {
        super(context, endpoint, visitId);
    }
}
