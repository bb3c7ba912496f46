/*
 * Routes incoming push notifications to one of two displays and handles taps on the notifications
 * it posts. handleReceive asks the SDK notification parser for a payload and drops the intent when
 * none results. If the game activity is resumed, the message is shown as a centered long toast;
 * otherwise a status-bar notification is posted. Tapping that notification opens the launcher
 * activity, or a component chosen by a subclass, with a custom action and the payload stored as a
 * JSON extra by PayloadUtils. onNewIntent reads that payload back and passes it to
 * handleTapOnNotificationArea, which does nothing here, so subclasses override these hooks.
 */
package jp.obdelor.webqroom.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import jp.obdelor.webqroom.BaseGameActivity;
import jp.obdelor.webqroom.WebQroomConstants;
import jp.obdelor.webqroom.WebUtils;
import jp.obdelor.webqroom.sdk.SdkFactory;

/**
 * プッシュ通知の受信と、通知エリアのタップによるアプリ起動を処理するクラスです。
 * 
 */
public class NotificationHandler {

  private static String TAG = NotificationHandler.class.getSimpleName();

  /**
   * プッシュ通知の着信時に発行されるIntentのハンドラーです。<br>
   * Activityが前面にあるかどうかで処理を切り替えます。
   * 
   * @param context
   *          着信時のIntentをハンドルするコンテキスト
   * @param intent
   *          プッシュ通知の着信によって発行されたIntent
   */
  public void handleReceive(Context context, Intent intent) {
    Payload payload = SdkFactory.getNotifications().parseIntent(intent);
    if (payload == null) {
      return;
    }
    // The foreground check happens at the moment of receipt, so the same payload can end up as
    // either a toast or a status-bar entry.
    if (BaseGameActivity.isGameResumed()) {
      handleReceiveWhenActive(context, intent, payload);
    } else {
      handleReceiveWhenInactive(context, intent, payload);
    }
  }

  /**
   * 通知エリアを経由して発行されたIntentを処理します。
   * 
   * @param context
   *          Intentを受け取ったコンテキスト
   * @param intent
   *          通知エリアを経由して発行されたIntent
   */
  public void onNewIntent(Context context, Intent intent) {
    final Payload payload = PayloadUtils.getPayload(intent);
    // Three conditions must hold: a payload could be rebuilt from the extras, the action matches
    // the one set on the tap intent, and the intent does not carry FLAG_ACTIVITY_NEW_TASK; intents
    // with that flag are ignored.
    if (payload != null && WebQroomConstants.tapNotificationAreaAction.equals(intent.getAction())
        && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
      handleTapOnNotificationArea(context, payload);
    }
  }

  public void handleReceiveWhenActive(Context context, Intent intent, Payload payload) {
    displayOnMainView(context, payload);
  }

  public void handleReceiveWhenInactive(Context context, Intent intent, Payload payload) {
    // Looks up a drawable named "icon" in the app's own package; Resources.getIdentifier yields 0
    // when no such resource exists, and that 0 is passed on unchanged.
    final int iconResId = context.getResources().getIdentifier("icon", "drawable",
        context.getPackageName());
    displayOnNotificationArea(context, intent, payload, iconResId);
  }

  public void handleTapOnNotificationArea(Context context, Payload payload) {
    // do nothing.
  }

  /**
   * フォアグランド状態(Activityが前面状態)で受信した場合の表示処理です。
   * 
   * @param context
   *          Activityのコンテキスト
   * @param payload
   *          プッシュ通知で受け取ったペイロード
   */
  protected void displayOnMainView(Context context, Payload payload) {
    Toast toast = Toast.makeText(context, payload.getMessage(), Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * バックグラウンド状態で受信した場合に通知エリアへ表示します。
   * 
   * @param context
   *          コンテキスト
   * @param payload
   *          プッシュ通知で受け取ったペイロード
   * @param iconResId
   *          通知アイコンのリソースID
   */
  protected void displayOnNotificationArea(Context context, Intent intent, Payload payload,
      int iconResId) {
    final String tickerText = payload.getMessage();
    final long when = System.currentTimeMillis();
    final String contentTitle = WebUtils.getAppName(context);
    final String contentText = payload.getMessage();

    final Intent bridgedIntent = new Intent(WebQroomConstants.tapNotificationAreaAction);
    // Without a target component nothing is posted at all, because the method returns before any
    // notification is built.
    ComponentName component = getNotificationProcessorComponent(context);
    if (component == null) {
      return;
    }
    bridgedIntent.setComponent(component);
    PayloadUtils.putPayload(bridgedIntent, payload);
    // setFlags replaces the whole flag set, so FLAG_ACTIVITY_NEW_TASK is not set here and the
    // intent can pass the check in onNewIntent.
    bridgedIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    // One request code per tag with FLAG_UPDATE_CURRENT: a newer payload replaces the extras of
    // the pending tap intent of an entry with the same tag only.
    final PendingIntent contentIntent = PendingIntent.getActivity(context,
        payload.getTag() == null ? 0 : payload.getTag().hashCode(), bridgedIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    final Notification notification = new Notification(iconResId, tickerText, when);
    // Auto-cancel removes the entry from the notification area once the user taps it.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    // buildNotification lets a subclass adjust or replace the notification. The result is posted
    // under the payload's tag with id 0, so a later payload with the same tag, or another one with
    // a null tag, replaces the earlier entry instead of adding one.
    final Notification finalNotification = buildNotification(notification, payload);

    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
        payload.getTag(), 0, finalNotification);
  }

  @SuppressWarnings("unused")
  protected Notification buildNotification(Notification notification, Payload payload) {
    return notification;
  }

  /**
   * 通知エリアのタップ時に起動するActivityのコンポーネントを返します。
   * サブクラスで上書きすると起動先を切り替えられます。
   * 
   * @param context
   *          コンテキスト
   * @return 通知エリアのタップ時に起動するActivityのコンポーネント
   */
  protected ComponentName getNotificationProcessorComponent(Context context) {
    // When no launcher activity is found this returns null, and displayOnNotificationArea then
    // posts nothing.
    return WebUtils.findLauncherActivity(context);
  }
}
