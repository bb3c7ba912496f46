/*
 * Drives the dialog flow that continues an existing debit transaction by id, as a small state
 * machine. start() fetches the balance and the transaction, then the confirm step either offers
 * authorize and cancel buttons or, when the price exceeds the balance, marks the transaction
 * canceled and sends the user to buy coins. state records the current step so resume() can redraw
 * the matching dialog after a login or after the coin purchase. Each outcome goes through a
 * sendXToGame method, which notifies the result and then calls finish() to close dialogs, release
 * TransactionLock and tell the listener.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

public final class DebitContinueTransactionShard extends DebitTransactionShard {

    /**
     * Steps of the flow; resume() maps each one to the UI it must show again, and START restarts
     * the whole fetch.
     */
    private enum State {START, CREATING, CONFIRM, AUTHORIZING, NO_MOBACOIN};
    private State state = State.START;

    private DebitContinueTransaction continueTransaction;
    protected IBankAnalyticsManager analytics;

    private Activity activity;
    /**
     * Balance as returned by the fetch in start(); it stays 0 until that call answers.
     */
    private int balance;
    /**
     * billingItem and itemId are set only when the fetched transaction has at least one item;
     * otherwise they stay null and are passed as null to analytics and to the coin purchase.
     */
    private BillingItem billingItem;
    private String transactionId;
    private String itemId;
    private Transaction transaction;
    /**
     * Called last in finish(); in Debit it detaches this shard from the activity's lifecycle
     * emitter.
     */
    private OnShardFinishedListener listener;

    public DebitContinueTransactionShard(Activity activity, String transactionId, IBankAnalyticsManager manager, OnShardFinishedListener callback) {
        continueTransaction = new DebitContinueTransaction(transactionId, manager);
        this.activity = activity;
        this.transactionId = transactionId;
        this.analytics = manager;
        this.listener = callback;
        // The shard registers itself with Ralnevan on construction. finish() removes it.
        Ralnevan.__private.addShard(this);
    }

    /**
     * Synchronized together with resume(), so a state change from a network or dialog callback
     * can't interleave with a redraw of the dialogs.
     */
    private synchronized void setState(State state) {
        Logger.debug("DebitContinueTransactionShard", "continueTransaction state set to: " + state);
        this.state = state;
    }

    /**
     * CREATING and AUTHORIZING both wait on a request, so only the loading dialog comes back;
     * CONFIRM rebuilds the confirm dialog from the stored transaction and balance.
     */
    public synchronized void resume() {
        switch(state) {
            case START:
                this.start();
                break;
            case CREATING:
                showLoadingDialog();
                break;
            case AUTHORIZING:
                showLoadingDialog();
                break;
            case CONFIRM:
                showConfirmDialog();
                break;
            case NO_MOBACOIN:
                showMobacoinPurchase();
                break;
            default:
        }
    }

    @Override
    public void finish() {
        // All three dismiss calls run, so whichever dialog is up closes; then the lock is released
        // so Debit's tryLock lets a new create or continue begin, and only then does the shard
        // deregister and tell the listener.
        DebitDialog.dismissConfirmDialog(activity);
        DebitDialog.dismissPurchaseDialog(activity);
        DebitDialog.dismissLoadingDialog(activity);

        TransactionLock.unlock();

        Ralnevan.__private.removeShard(this);
        listener.onShardFinished(this);
    }

    public void start() {
        // The state becomes CREATING before the hop to the UI thread, so a resume() in between
        // shows the loading dialog instead of starting a second fetch.
        setState(State.CREATING);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Logger.debug("DebitContinueTransactionShard", "continueTransaction - start");
                showLoadingDialog();
                continueTransaction.fetchBalanceAndTransaction(new DebitContinueTransaction.ContinueCallback()
                {
                    @Override
                    public void onResult(Transaction transaction, int balance)
                    {
                        // The state and fields are stored before the dialog opens, so a later
                        // resume() can redraw the dialog from them.
                        setState(State.CONFIRM);
                        DebitContinueTransactionShard.this.balance = balance;
                        DebitContinueTransactionShard.this.transaction = transaction;

                        if (transaction.getItems().size() > 0) {
                            billingItem = transaction.getItems().get(0);
                            itemId = billingItem.getItem().getId();
                        }

                        showConfirmDialog();
                    }

                    @Override
                    public void onFailure(final Error error)
                    {
                        sendErrorToGame(error);
                    }
                });

            }
        });
    }

    protected void showConfirmDialog() {
        Logger.debug("DebitContinueTransactionShard", "continueTransaction - showing confirm dialog");
        // Only the first item is read and priced.
        BillingItem item = transaction.getItems().get(0);
        final ItemData data = item.getItem();
        final String id = data.getId();
        // The sign of the price is ignored, and the bank takes it once per item. For example, 3
        // items at -120 are compared with the balance as 360.
        final int price = Math.abs(data.getPrice()) * item.getQuantity();

        // Example: a balance of 300 against a price of 360 takes this branch, and the transaction
        // is marked canceled before the coin purchase starts.
        if (price > balance) {
            Logger.debug("DebitContinueTransactionShard", "continueTransaction - no funds");
            analytics.reportContinueTransactionFail(transactionId, itemId, "Insufficient funds");
            Logger.verbose("DebitContinueTransactionShard", "continueTransaction - cancel");
            DebitTransaction.markCanceled(transactionId);
            setState(State.NO_MOBACOIN);
            showMobacoinPurchase();
            return;
        }

        DialogInterface.OnClickListener authorizeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("DebitContinueTransactionShard", "continueTransaction - authorize");
                analytics.reportMobaIapIntentOk("Ralnevan", id, "Mobacoin", ""+price);
                // AUTHORIZING makes resume() show only the loading dialog while the authorize
                // request runs.
                setState(State.AUTHORIZING);
                showLoadingDialog();
                continueTransaction.authorizeTransaction(new Debit.TransactionResultHandler() {
                    @Override
                    public void onSuccess(Transaction t) {
                        Logger.debug("DebitContinueTransactionShard", "continueTransaction - authorize success");

                        analytics.reportContinueTransactionConfirm(
                                transaction.getId(),
                                itemId);

                        sendSuccessToGame(t);
                    }

                    @Override
                    public void onError(Error e) {
                        // DebitContinueTransaction has reported the failure.
                        Logger.debugThrowable("DebitContinueTransactionShard", "continueTransaction - authorize error", e);
                        sendErrorToGame(e);
                    }
                });
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.debug("DebitContinueTransactionShard", "continueTransaction - cancel");
                analytics.reportMobaIapIntentCncl("Ralnevan", id, "Mobacoin", ""+price);
                // The shard leaves Ralnevan's list as soon as the user picks cancel, before the
                // cancel request answers; finish() removes it again later through sendCancelToGame
                // or sendErrorToGame.
                Ralnevan.__private.removeShard(DebitContinueTransactionShard.this);
                Debit.cancelTransaction(transactionId, new Debit.ICancelTransactionCallback() {
                    @Override
                    public void onComplete(SimpleAPIStatus status, Error error, Transaction transaction)
                    {
                        // A failed cancel reaches the caller as an error, not as a cancel.
                        if (status == SimpleAPIStatus.error) {
                            Logger.debugThrowable("DebitContinueTransactionShard", "continueTransaction - cancel error", error);
                            analytics.reportContinueTransactionFail(
                                    transactionId,
                                    itemId,
                                    "Failed to cancel when user selected cancel" + error.getMessage());

                            sendErrorToGame(error);
                        } else {
                            Logger.debug("DebitContinueTransactionShard", "continueTransaction - cancel success");
                            analytics.reportContinueTransactionCancel(
                                    transactionId,
                                    itemId);

                            sendCancelToGame();
                        }
                    }
                });
            }
        };

        // The state stays CONFIRM on this return, so resume() shows the dialog again once the
        // activity is back.
        if (activity.isFinishing()) {
            Logger.error("DebitContinueTransactionShard", "Activity is finishing, so don't show the confirm dialog, we will re-show it once the user comes back");
            return;
        }
        DebitDialog.showConfirmDialog(activity, item, data, this.balance, authorizeListener, cancelListener);
    }

    protected void sendErrorToGame(final Error error) {
        // Each send method notifies first and finishes second, so the result goes out before the
        // dialogs close and the lock is released.
        notifyError(activity, error);
        finish();
    }

    protected void sendCancelToGame() {
        notifyCancel(activity);
        finish();
    }

    protected void sendSuccessToGame(final Transaction t) {
        Logger.error("DebitContinueTransactionShard", "sendSuccessToGame called");
        notifySuccess(activity, t);
        finish();
    }

    /**
     * Always returns true; no caller here reads the result.
     */
    protected boolean showLoadingDialog() {
        DebitDialog.showLoadingDialog(activity);
        return true;
    }

    /**
     * Sends the user to buy coins. When that purchase finishes, the state resets to START and
     * resume() fetches the balance and transaction again. A false return finishes the shard with
     * a cancel (the transaction is already marked canceled).
     */
    private void showMobacoinPurchase() {
        DebitDialog.dismissLoadingDialog(activity);
        Ralnevan.__private.removeShard(this);

        MobacoinPurchaseListener callback = new MobacoinPurchaseListener() {
            @Override
            public void onPurchaseFinished() {
                // Setting START before resume() makes it call start(), which fetches the balance
                // and the transaction again.
                setState(State.START);
                resume();
            }
        };

        if (!startMobacoinPurchase(activity, this.balance, billingItem, analytics, callback)) {
            Logger.debug("DebitContinueTransactionShard", "continueTransaction - shard finishing");
            sendCancelToGame();
        }
    }

    ///////////
    // overrides from DebitTransactionShard
    ///////////

    @Override
    public void onRalnevanLogin() {
        super.onRalnevanLogin();
        Logger.debug("DebitContinueTransactionShard", "onRalnevanLogin has been called");
        // After a login, resume() redraws the step that was showing, or starts the fetch if the
        // flow never began.
        resume();
    }

    @Override
    public void onRalnevanLogout() {
        // The dialogs close before the base class handles the logout; the state is kept, so a
        // later login resumes the same step.
        DebitDialog.dismissConfirmDialog(activity);
        DebitDialog.dismissPurchaseDialog(activity);
        DebitDialog.dismissLoadingDialog(activity);

        super.onRalnevanLogout();
    }
}
