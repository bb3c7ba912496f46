package jp.obdelor.webqroom.sdk;

import android.app.Activity;

import java.util.List;

/**
 * Every operation is asynchronous and returns nothing; each reports through its own callback type.
 */
public abstract interface SocialService
{
  /**
   * Takes an Activity because sharing runs from a visible screen.
   */
  public abstract void shareTo(Activity paramActivity, String paramString, DataCallback paramDataCallback);

  public abstract void requestData(String paramString, ResultCallback paramResultCallback);

  /**
   * Takes no argument; the resulting strings arrive in ListCallback.onList.
   */
  public abstract void fetchList(ListCallback paramListCallback);

  public static abstract interface ListCallback
  {
    public abstract void onList(PickerRequest paramPickerRequest, ApiError paramApiError, List<String> paramList);
  }

  public static abstract interface DataCallback
  {
    public abstract void onData(TransactionStatus paramTransactionStatus, ApiError paramApiError, AuthSession paramAuthSession);
  }

  public static abstract interface ResultCallback
  {
    public abstract void onResult(PickerRequest paramPickerRequest, ApiError paramApiError, AuthSession paramAuthSession);
  }
}
