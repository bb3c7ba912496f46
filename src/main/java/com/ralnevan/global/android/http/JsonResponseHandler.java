package com.ralnevan.global.android.http;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bank's handler for a request that answers one JSON object: onSuccess gets it; a server
 * error, an answer that is not an object, or no answer at all reaches onFailure(Error, JSONObject),
 * which hands on to onError(Error, JSONObject) unless overridden.
 */
public abstract class JsonResponseHandler extends ApiResponseHandler {
    protected final NetworkClient client;
    protected final HttpRequest request;

    public JsonResponseHandler(NetworkClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailure(Error error, JSONObject response) {
        onError(error, response);
    }

    public void onError(Error error, JSONObject response) {
    }

    @Override
    public void onJsonObject(JSONObject response) {
        onSuccess(response);
    }

    @Override
    public void onJsonArray(JSONArray response) {
        onFailure(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE), null);
    }

    @Override
    public void onText(String response) {
        onFailure(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE), null);
    }

    @Override
    public void onErrorResponse(Error error, JSONObject response) {
        onFailure(error, response);
    }

    @Override
    public void onFailure(Throwable error) {
        onFailure(new Error(ErrorMap.NETWORK_UNAVAILABLE, error), null);
    }
}
