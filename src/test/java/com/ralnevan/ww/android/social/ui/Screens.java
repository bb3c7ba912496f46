package com.ralnevan.ww.android.social.ui;

import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.User;
import com.ralnevan.us.android.data.MBUUser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/** Test helpers of the SDK screens: a player logged in at the stand-in, an Intent as Android delivers it. */
final class Screens {
  private Screens() {
  }

  /** Logs the player in at the stand-in platform and hands the session to the SDK. */
  static User logIn(SdkStandIn standIn, String name, String password) throws Exception {
    String loginToken = post(standIn, "/v1/login", "username=" + name + "&password=" + password).getString("login_token");
    JSONObject session = post(standIn, "/v1/session", "login_token=" + loginToken);
    Ralnevan.__private.getSession().getTokenStore().setAccessToken(session.getString("access_token"));
    User user = MBUUser.fromJson(standIn.platform.profile(session.getString("user_id")));
    Ralnevan.__private.getSession().setUser(user);
    return user;
  }

  private static JSONObject post(SdkStandIn standIn, String path, String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(standIn.server.url() + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("X-Consumer-Key", "ck");
    try (OutputStream out = c.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  /**
   * Sends the SDK's analytics events to the stand-in: the host settings name it, and the SDK's
   * reporter session (one per process, its host fixed when it is made) is made anew.
   */
  static void reportEventsTo(SdkStandIn standIn) throws Exception {
    Files.write(new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json").toPath(),
        ("{\"sdk\": {\"platformHost\": \"" + standIn.server.host() + "\", \"eventsHost\": \""
            + standIn.server.host() + "\"}}").getBytes(StandardCharsets.UTF_8));
    Field reporter = Ralnevan.class.getDeclaredField("sdkEventReporter");
    reporter.setAccessible(true);
    reporter.set(Ralnevan.getInstance(), null);
  }

  /** The intent as a started activity gets it: through a Parcel. */
  static Intent delivered(Intent intent) {
    Parcel parcel = Parcel.obtain();
    try {
      intent.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      return Intent.CREATOR.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }
}
