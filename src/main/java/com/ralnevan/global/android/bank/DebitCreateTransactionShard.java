/*
 * Runs the create half of a debit purchase. start shows a loading dialog and asks a
 * DebitTransaction to create a transaction for the item. On success it builds a confirm flow for
 * the new id and starts it, and login and logout are forwarded to that flow once it exists. On a
 * create error this shard broadcasts the error itself. Either way, finish closes the loading
 * dialog, releases TransactionLock, removes the shard from the platform and tells the listener.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;

/**
 * Creates a transaction for an item at the bank server, then hands it to the same confirm flow
 * as a continued transaction (DebitContinueTransactionShard), which reports the result.
 */
public final class DebitCreateTransactionShard extends DebitTransactionShard {
    private final Activity activity;
    private final BillingItem item;
    private final String comment;
    private final IBankAnalyticsManager analytics;
    private final OnShardFinishedListener listener;
    /**
     * Null until creation succeeds, so a login or logout arriving earlier is not passed on.
     */
    private DebitContinueTransactionShard confirmFlow;

    public DebitCreateTransactionShard(Activity activity, BillingItem item, String comment,
                                       IBankAnalyticsManager analytics, OnShardFinishedListener listener) {
        this.activity = activity;
        this.item = item;
        this.comment = comment;
        this.analytics = analytics;
        this.listener = listener;
    }

    @Override
    public void start() {
        DebitDialog.showLoadingDialog(activity);
        DebitTransaction creator = new DebitTransaction();
        // Replaces the Debit.getAnalytics() default set by the constructor, so create events go to
        // this flow's manager.
        creator.analytics = analytics;
        creator.createTransaction(item, comment, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                // When the confirm flow finishes, this shard's finish runs too, so the caller's
                // listener hears from the outer shard after the inner flow has reported the
                // result.
                confirmFlow = new DebitContinueTransactionShard(activity, t.getId(), analytics, new OnShardFinishedListener() {
                    @Override
                    public void onShardFinished(DebitTransactionShard shard) {
                        finish();
                    }
                });
                confirmFlow.start();
            }

            @Override
            public void onError(Error error) {
                notifyError(activity, error);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        DebitDialog.dismissLoadingDialog(activity);
        TransactionLock.unlock();
        Ralnevan.__private.removeShard(this);
        listener.onShardFinished(this);
    }

    @Override
    public void onRalnevanLogin() {
        if (confirmFlow != null) {
            confirmFlow.onRalnevanLogin();
        }
    }

    @Override
    public void onRalnevanLogout() {
        if (confirmFlow != null) {
            confirmFlow.onRalnevanLogout();
        }
    }
}
