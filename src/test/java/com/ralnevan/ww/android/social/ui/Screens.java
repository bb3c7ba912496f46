package com.ralnevan.ww.android.social.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.obdelor.webqroom.GameLaunch;

import org.robolectric.Robolectric;

/** Test helpers of the SDK screens: a player logged in at the stand-in, an Intent as Android delivers it. */
final class Screens {
  private Screens() {
  }

  /** Logs the player in through the SDK's login screen, as the game does; returns the logged-in user. */
  static User logIn(Activity game, String name, String password) throws Exception {
    User[] user = new User[1];
    Ralnevan.__private.login(game, new OnLoginResponseHandler() {
      public void onComplete(User loggedIn) {
        user[0] = loggedIn;
      }

      public void onCancel() {
      }

      public void onError(Error error) {
      }
    });
    GameLaunch.logIn(Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get(),
        name, password);
    SdkStandIn.await(() -> user[0] != null);
    return user[0];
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
