/*
 * Checks RalnevanActivity and RalnevanListActivity when they are created in a process where the
 * SDK is not initialised, and when the device is offline. setUp initialises the SDK in SANDBOX
 * mode with a plain activity. processDied then clears Ralnevan's private initialized flag by
 * reflection. A screen created from a saved Bundle must then either restore the SDK from it or
 * restart the app's launcher.
 */
package com.ralnevan.global.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.ServerMode;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** The SDK's own screens after the process died under them, and offline. */
@RunWith(RobolectricTestRunner.class)
public class RalnevanActivityTest {
  private Activity game;

  @Before
  public void setUp() throws Exception {
    game = Robolectric.buildActivity(Activity.class).setup().get();
    Ralnevan.getInstance().initialize(game, ServerMode.SANDBOX, "app-1", "1.0", "ck", "cs");
  }

  /** What a new process sees: the SDK not initialised. */
  private static void processDied() throws Exception {
    Field initialized = Ralnevan.class.getDeclaredField("initialized");
    initialized.setAccessible(true);
    initialized.set(Ralnevan.getInstance(), false);
  }

  @Test
  public void restoresTheSdkFromSavedStateOrRestartsTheLauncherOnAnotherVersion() throws Exception {
    Bundle saved = new Bundle();
    // saveInitData fills the Bundle. The version code it saves is kept so the last case can put it
    // back.
    RalnevanActivity.saveInitData(game, saved);
    int versionCode = saved.getInt("appVersionCode");
    processDied();
    // From a matching Bundle, the list screen restores the mode, the app key and the consumer
    // secret.
    Robolectric.buildActivity(RalnevanListActivity.class).create(saved);
    assertTrue(Ralnevan.isInitialized());
    assertEquals(ServerMode.SANDBOX, Ralnevan.getInstance().getServerMode());
    assertEquals("app-1", Ralnevan.getInstance().getAppKey());
    assertEquals("cs", Ralnevan.__private.getConsumerCredentials().getConsumerSecret());

    // Registers a MAIN/LAUNCHER activity so that the restart has a component to start.
    ComponentName launcher = new ComponentName(game, "com.example.Launcher");
    ShadowPackageManager pm = shadowOf(game.getPackageManager());
    pm.addActivityIfNotPresent(launcher);
    IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
    main.addCategory(Intent.CATEGORY_LAUNCHER);
    pm.addIntentFilterForActivity(launcher, main);
    // With appVersionCode changed to 99, the screen leaves the SDK uninitialised and starts the
    // launcher.
    saved.putInt("appVersionCode", 99);
    processDied();
    RalnevanActivity screen = Robolectric.buildActivity(RalnevanActivity.class).create(saved).get();
    assertFalse(Ralnevan.isInitialized());
    assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());

    // A server mode that reads back empty restarts the launcher too.
    saved.putInt("appVersionCode", versionCode);
    // The flag is still cleared from the previous processDied, so this case also begins
    // uninitialised.
    saved.putString("serverMode", "");
    screen = Robolectric.buildActivity(RalnevanActivity.class).create(saved).get();
    assertFalse(Ralnevan.isInitialized());
    assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
  }

  @Test
  public void offlineScreenSaysSoAndFinishes() {
    ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the screen finish at once and show the no_network_message alert.
    shadowOf(cm).setActiveNetworkInfo(null);
    RalnevanActivity screen = Robolectric.buildActivity(RalnevanActivity.class).create().get();
    assertTrue(screen.isFinishing());
    assertEquals(game.getString(Ralnevan.__private.getStringId("no_network_message")),
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
  }
}
