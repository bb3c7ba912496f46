package com.facebook.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Facebook's Android sign-in (single sign-on through the Facebook app), which can't
 * be had here. authorize asks the Facebook app for a token; without it nothing starts and
 * authorize answers false. The token it hands back is kept until logout.
 */
public class Facebook {
  /** Hears how a sign-in ended. */
  public interface DialogListener {
    void onComplete(Bundle values);

    void onCancel();
  }

  private String accessToken;
  private DialogListener listener;
  private int requestCode;

  /** Starts the Facebook app's sign-in for a result; false when it can't be started. */
  public boolean authorize(Activity activity, int requestCode, DialogListener listener) {
    Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
    if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
      return false;
    }
    try {
      activity.startActivityForResult(intent, requestCode);
    } catch (ActivityNotFoundException e) {
      return false;
    }
    this.listener = listener;
    this.requestCode = requestCode;
    return true;
  }

  /** The sign-in's result: an access token, or a cancel. */
  public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    if (listener == null || requestCode != this.requestCode) {
      return;
    }
    DialogListener l = listener;
    listener = null;
    String token = data == null ? null : data.getStringExtra("access_token");
    if (resultCode == Activity.RESULT_OK && token != null) {
      accessToken = token;
      l.onComplete(data.getExtras());
    } else {
      l.onCancel();
    }
  }

  public boolean isSessionValid() {
    return accessToken != null;
  }

  /** Forgets the token; answers "true" as the sign-out request did. */
  public String logout(Context context) {
    accessToken = null;
    return "true";
  }
}
