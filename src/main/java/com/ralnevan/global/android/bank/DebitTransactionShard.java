package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;
import com.ralnevan.global.android.ui.ActivityLifeCycleListener;
import com.ralnevan.ww.android.bank.ui.USBankActivity;

/**
 * A debit flow that runs inside a host activity (or DebitTransactionActivity). It ends with one
 * local broadcast "transactionActivityComplete" carrying the Result's ordinal under "result" and
 * the transaction's JSON or the Error, which Debit.ReceiverRegistrar hands to the caller.
 */
public abstract class DebitTransactionShard implements ActivityLifeCycleListener {
    public interface OnShardFinishedListener {
        void onShardFinished(DebitTransactionShard shard);
    }

    public abstract void start();

    /** Closes the flow's dialogs, releases the transaction lock and tells the listener. */
    public abstract void finish();

    /** The player logged in again while the flow waited. */
    public void onRalnevanLogin() {
    }

    /** The player logged out while the flow runs; the flow keeps its step. */
    public void onRalnevanLogout() {
    }

    protected void notifySuccess(Activity activity, Transaction transaction) {
        send(activity, DebitTransactionActivity.Result.OK, new Intent().putExtra("transaction", transaction.toJsonObject().toString()));
    }

    protected void notifyCancel(Activity activity) {
        send(activity, DebitTransactionActivity.Result.CANCEL, new Intent());
    }

    protected void notifyError(Activity activity, Error error) {
        send(activity, DebitTransactionActivity.Result.ERROR, new Intent().putExtra("error", (android.os.Parcelable) error));
    }

    private static void send(Activity activity, DebitTransactionActivity.Result result, Intent intent) {
        intent.setAction("transactionActivityComplete");
        intent.putExtra("result", result.ordinal());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Tells the player the balance is short and offers coins: "get coins" opens the bank screen,
     * and when it closes the listener hears it; "cancel" ends the flow with a cancel. Returns
     * false when the activity is finishing and nothing could be shown.
     */
    protected boolean startMobacoinPurchase(final Activity activity, int balance, BillingItem item,
                                            final IBankAnalyticsManager analytics, final MobacoinPurchaseListener listener) {
        if (activity.isFinishing()) {
            return false;
        }
        analytics.reportBankNeedMobaDlgShow();
        DebitDialog.showPurchaseDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                analytics.reportBankNeedMobaSentToBank();
                USBankActivity.launch(activity, AnalyticsProvider.getInstance().getAnalyticsManager(true, false),
                        new OnDialogResponseHandler() {
                            @Override
                            public void onDismiss() {
                                listener.onPurchaseFinished();
                            }

                            @Override
                            public void onError(Error error) {
                                notifyError(activity, error);
                                finish();
                            }
                        });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel(activity);
                finish();
            }
        });
        return true;
    }
}
