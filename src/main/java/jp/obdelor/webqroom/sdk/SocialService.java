/*
 * Works on transactions by id: list the pending ids, continue one, or cancel one. Each call
 * answers through its own callback. Continuing reports a TransactionStatus, while listing and
 * cancelling report a PickerRequest. Continue and cancel both return the AuthSession.
 */
package jp.obdelor.webqroom.sdk;

import android.app.Activity;

import java.util.List;

public abstract interface SocialService
{
  /**
   * Takes an Activity because the SDK shows its debit dialog over it.
   */
  public abstract void continueTransaction(Activity activity, String transactionId, DataCallback callback);

  public abstract void cancelTransaction(String transactionId, ResultCallback callback);

  public abstract void getPendingTransactions(ListCallback callback);

  public static abstract interface ListCallback
  {
    public abstract void onList(PickerRequest status, ApiError error, List<String> transactionIds);
  }

  public static abstract interface DataCallback
  {
    public abstract void onData(TransactionStatus status, ApiError error, AuthSession transaction);
  }

  public static abstract interface ResultCallback
  {
    public abstract void onResult(PickerRequest status, ApiError error, AuthSession transaction);
  }
}
