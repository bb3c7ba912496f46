package com.ralnevan.ww.android.network;

/**
 * Hears how one request went: onStart, then onSuccess with the body or onFailure/onError, then
 * onFinish. Every callback does nothing unless overridden.
 */
public abstract class ResponseHandler {
  public void onStart() {
  }

  public void onSuccess(String result) {
  }

  public void onFailure(Throwable e, String result) {
  }

  public void onError(Throwable e, String result) {
  }

  public void onFinish() {
  }
}
