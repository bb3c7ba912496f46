package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hears how a request sent through NetworkClient went. A success body arrives as onJsonObject,
 * onJsonArray or onText; a server error as onErrorResponse with its ErrorMap error and the error
 * body; a request that never got an answer as onFailure. Every callback does nothing unless
 * overridden, except that onErrorResponse and onFailure hand their error on to onError, the one
 * place a handler may take every failure.
 */
public abstract class ApiResponseHandler {
    public void onJsonObject(JSONObject response) {
    }

    public void onJsonArray(JSONArray response) {
    }

    public void onText(String response) {
    }

    public void onErrorResponse(Error error, JSONObject response) {
        onError(error);
    }

    public void onFailure(Throwable error) {
        onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
    }

    public void onError(Error error) {
    }
}
