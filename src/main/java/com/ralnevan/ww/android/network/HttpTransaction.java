package com.ralnevan.ww.android.network;

import android.content.Context;

/** NetworkClient under the name the bank's store visit uses; it carries the visit id. */
public class HttpTransaction extends NetworkClient {
    public HttpTransaction(Context context, String endpoint, String visitId) {
        super(context, endpoint, visitId);
    }
}
