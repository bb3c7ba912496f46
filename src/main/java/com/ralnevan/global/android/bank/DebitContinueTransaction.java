package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

/**
 * This class is used to continue debit transaction that was started in the past.
 * We need to retrieve balance and transaction information from the server before
 * we can authorize the transaction
 */
public final class DebitContinueTransaction extends DebitTransaction {

  private BillingItem billingItem;
  private String transactionId;

  /**
   * analytics and itemId are inherited from DebitTransaction.
   */
  public DebitContinueTransaction(String transactionId, IBankAnalyticsManager analytics) {
    this.transactionId = transactionId;
    this.analytics = analytics;
  }

  protected void fetchBalanceAndTransaction(final ContinueCallback callback) {
    // The lock is taken before any network call. This class releases it only in
    // authorizeTransaction's error path.
    TransactionLock.lock(transactionId);

    // This gets balance asynchronously, then fetches the transaction
    // and hands both to the callback
    Logger.debug("DebitContinueTransaction", "continueTransaction - get balance");
    Balance.fetch(new Balance.Callback() {
      @Override
      public void onSuccess(int balance, String url, String name) {
        Logger.debug("DebitContinueTransaction", "continueTransaction - balance success");
        // Once we've got the balance, fetch the transaction details
        Debit.getTransaction(transactionId, new Debit.IGetTransactionCallback() {

          @Override
          public void onComplete(SimpleAPIStatus apiStatus, Error error, Transaction transaction) {
            if (apiStatus == SimpleAPIStatus.error) {
              Logger.errorThrowable("DebitContinueTransaction", "continueTransaction - transaction error", error);
              callback.onFailure(error);
            } else {
              // With no items, billingItem and itemId keep their previous values, but onResult is
              // still called.
              if (transaction.getItems().size() > 0) {
                billingItem = transaction.getItems().get(0);
                itemId = billingItem.getItem().getId();
              }
              callback.onResult(transaction, balance);
            }
          }
        });
      }

      @Override
      public void onError(Error error) {
        Logger.debug("DebitContinueTransaction", "continueTransaction - balance error");
        // itemId may not be set yet here, because it is known only after the transaction is
        // fetched.
        analytics.reportContinueTransactionFail(transactionId, itemId, "Failed to get balance" + error.getMessage());
        callback.onFailure(error);
      }
    });
  }

  protected void authorizeTransaction(final Debit.OnProcessTransactionComplete listener) {
    authorize(transactionId, new Debit.OnProcessTransactionComplete() {
      @Override
      public void onError(Error error) {
        Logger.debug("DebitContinueTransaction", "continueTransaction - authorize error");
        analytics.reportContinueTransactionFail(transactionId, itemId, "Failed to authorize when user confirmed. " + error.getMessage());
        // Unlocked before notifying, so the listener can retry the same transaction.
        DebitTransaction.unlock(transactionId);
        listener.onError(error);
      }

      @Override
      public void onSuccess(Transaction transaction) {
        Logger.debug("DebitContinueTransaction", "continueTransaction - authorize success");
        // On success the lock stays held.
        analytics.reportContinueTransactionOk(transactionId, itemId);
        // if the transaction is successfully authorized, report it and call the listener
        listener.onSuccess(transaction);
      }
    });
  }

  public interface ContinueCallback {
    void onResult(Transaction transaction, int balance);

    void onFailure(Error error);
  }
}
