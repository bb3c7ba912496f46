/*
 * Receives C2DM broadcasts. The RECEIVE action goes to a NotificationHandler made by the game
 * host, and every other action goes to the base C2DMBaseReceiver. The handler is built on first
 * use, after SdkFactory is initialised with the V2 factory, and is then kept in a field for later
 * broadcasts.
 */
package jp.obdelor.webqroom.v2.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.c2dm.C2DMBaseReceiver;

import jp.obdelor.webqroom.GameHost;
import jp.obdelor.webqroom.WebUtils;
import jp.obdelor.webqroom.notification.NotificationHandler;
import jp.obdelor.webqroom.sdk.SdkFactory;
import jp.obdelor.webqroom.v2.sdk.V2SdkFactory;

public class V2WebqroomC2DMBaseReceiver extends C2DMBaseReceiver
{
  private static final String TAG = V2WebqroomC2DMBaseReceiver.class.getSimpleName();
  private NotificationHandler listener;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
    {
      handleReceive(context, intent);
    } else {
      super.onReceive(context, intent);
    }

    // For ordered broadcasts, both paths set result code Activity.RESULT_OK.
    if (isOrderedBroadcast()) {
      setResult(Activity.RESULT_OK, null, null);
    }
  }

  private void handleReceive(Context context, Intent intent)
  {
    NotificationHandler listener = getListener(context);
    if (listener == null) {
      return;
    }

    listener.handleReceive(context, intent);
  }

  // Lazily creates the listener; the receiver can run without the app's activity having set up the SDK.
  private NotificationHandler getListener(Context context)
  {
    if (this.listener == null) {
      // init does nothing once a factory is set, so calling it on every creation attempt does no
      // harm.
      SdkFactory.init(V2SdkFactory.class.getName());
      GameHost game = WebUtils.createGame(context);
      if (game == null) {
        // With no game host there is no handler. null is returned and nothing is cached, so the
        // message is dropped and the next one tries again.
        return null;
      }
      this.listener = game.newRemoteNotificationListener();
    }
    return this.listener;
  }
}
