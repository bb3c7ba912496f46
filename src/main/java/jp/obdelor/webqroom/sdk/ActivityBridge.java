/*
 * Declares the screens and widgets that need a host Activity: a sized balance button, a friend
 * picker capped by a selection count, a bank dialog, a community view and logout. Outcomes come
 * back through ActivityCallback, ActivityListener or UserCallback.
 */
package jp.obdelor.webqroom.sdk;

import android.app.Activity;

public abstract interface ActivityBridge
{
  public abstract void getBalanceButton(Activity activity, int width, int height, ActivityCallback callback);

  public abstract void openFriendPicker(Activity activity, int maxSelected, ActivityListener listener);

  public abstract void openBankDialog(Activity activity, UserCallback callback);

  public abstract void showCommunityUi(Activity activity, ActivityRequest request);

  public abstract void logout(Activity activity, UserCallback callback);

  public static abstract interface ActivityRequest
  {
  }

  public static abstract interface ActivityListener
  {
  }

  public static abstract interface ActivityCallback
  {
    public abstract void onResult(PickerRequest status, ApiError error, BalanceButton button);
  }
}
