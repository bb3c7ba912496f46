package jp.obdelor.webqroom.sdk;

import android.app.Activity;

/**
 * Opens screens over a host Activity; results come back through the callback arguments.
 */
public abstract interface ActivityBridge
{
  /**
   * The two int arguments are passed through as given.
   */
  public abstract void showWithResult(Activity paramActivity, int paramInt1, int paramInt2, ActivityCallback paramActivityCallback);

  public abstract void showForResult(Activity paramActivity, int paramInt, ActivityListener paramActivityListener);

  public abstract void openUser(Activity paramActivity, UserCallback paramUserCallback);

  public abstract void openRequest(Activity paramActivity, ActivityRequest paramActivityRequest);

  public abstract void closeUser(Activity paramActivity, UserCallback paramUserCallback);

  /**
   * These two interfaces declare no methods, so any implementing class fits.
   */
  public static abstract interface ActivityRequest
  {
  }

  public static abstract interface ActivityListener
  {
  }

  public static abstract interface ActivityCallback
  {
    public abstract void onResult(PickerRequest paramPickerRequest, ApiError paramApiError, BalanceButton paramBalanceButton);
  }
}
