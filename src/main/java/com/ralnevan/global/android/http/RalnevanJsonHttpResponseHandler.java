package com.ralnevan.global.android.http;

import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;

/** JsonResponseHandler under the name Inventory uses. */
public abstract class RalnevanJsonHttpResponseHandler extends JsonResponseHandler {
    public RalnevanJsonHttpResponseHandler(NetworkClient client, HttpRequest request) {
        super(client, request);
    }
}
