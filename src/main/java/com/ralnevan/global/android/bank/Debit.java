package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.global.android.ui.ActivityLifeCycleListener;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for debit transactions. createTransaction and continueTransaction run one at
 * a time under TransactionLock and report their result through a local broadcast. The open, close
 * and cancel calls share one cached DebitTransaction per id.
 */
@PublicAPI
public final class Debit
{
    /**
     * Created and started on the first getAnalytics call, then reused.
     */
    private static IBankAnalyticsManager analytics;

    /**
     * Holds one DebitTransaction per transaction id, created on first use by
     * getOrCreateTransaction. Nothing here removes entries.
     */
    static ConcurrentHashMap<String, DebitTransaction> transactionsById = new ConcurrentHashMap<String, DebitTransaction>();
    static ReceiverRegistrar receiverRegistrar = new ReceiverRegistrar();

    /**
     * The first call creates the manager and calls start() on it. Later calls return the same
     * instance without starting it again.
     */
    public static IBankAnalyticsManager getAnalytics()
    {
        if (analytics == null)
        {
            analytics = AnalyticsProvider.getInstance().getAnalyticsManager(false, false);
            analytics.start();
        }
        return analytics;
    }

    /**
     * Launches the in-app purchase flow to complete a virtual goods purchase.
     *
     * @param host - the Activity that's launching the purchase
     * @param item - the item to purchase
     * @param comment - a comment to attach to the transaction
     * @param complete - a callback that fires when the in-app purchase flow is complete.
     */
    public static void createTransaction(final Activity host, BillingItem item, final String comment, final OnProcessTransactionWithDialogComplete complete) {
        // Only one create or continue flow may hold the lock. On failure, complete.onError is
        // called synchronously and no shard, activity or receiver is set up.
        if(!TransactionLock.tryLock()) {
            Logger.error("Debit", "TransactionLock failed because a transaction is already open or the lock hasn't been released.");
            AnalyticsProvider.getInstance().getAnalyticsManager(false, false).reportCreateTransactionLocked(TransactionLock.getLockInfo(), item, comment);
            complete.onError(new Error(ErrorMap.BANK_ERROR_OPEN_TRANSACTION));
            return;
        }

        // With an emitter the purchase runs as a shard tied to the host's lifecycle. Without one
        // it runs in DebitTransactionActivity.
        ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(host);
        if (emitter != null) {
            final ActivityLifeCycleEmitter finalEmitter = emitter;
            // When the shard finishes it detaches itself from the emitter, so the host no longer
            // forwards lifecycle events to it.
            DebitTransactionShard.OnShardFinishedListener shardCompletionHandler = new DebitTransactionShard.OnShardFinishedListener() {
                @Override
                public void onShardFinished(final DebitTransactionShard shard) {
                    finalEmitter.removeListener(shard);
                }
            };
            final DebitCreateTransactionShard shard = new DebitCreateTransactionShard(host, item, comment, getAnalytics(), shardCompletionHandler);
            // The shard is added as a listener before start() so that it receives the host's
            // lifecycle events for the whole flow.
            emitter.addListener(shard);
            shard.start();
            // The outcome arrives as a local broadcast. This registration is what routes it to
            // complete and detaches the shard from the emitter.
            receiverRegistrar.registerResultReceiver(host, complete, emitter, shard);
            Ralnevan.__private.addShard(shard);
        } else {
            // Fall back to the transaction activity when no ActivityLifeCycleEmitter is available
            Intent intent = new Intent(host, DebitTransactionActivity.class);
            // These extra keys are the ones DebitTransactionActivity is given for a new purchase.
            intent.putExtra("item", item);
            intent.putExtra("comment", comment);
            host.startActivity(intent);

            // No emitter or listener exists in this path, so the receiver has nothing to detach.
            receiverRegistrar.registerResultReceiver(host, complete, null, null);
        }
    }

    @PrivateAPI
    public static interface ICreateTransactionForItemCallback
    {
        public void onComplete(
                CancelableAPIStatus status,
                Error error,
                Transaction transaction);
    }

    /**
     * Starts a billing flow for an item to be purchased
     *
     * @param activity  the current Activity
     * @param itemData  the current item to perform a transaction on
     * @param comment  the comment to associate with this transaction
     */
    public static void createTransactionForItem(
            final Activity activity,
            ItemData itemData,
            final int quantity,
            final String comment,
            final ICreateTransactionForItemCallback callback)
    {
        // Wraps the item and quantity into the BillingItem that the main createTransaction
        // expects.
        BillingItem item = new BillingItem();
        item.setItem(itemData);
        item.setQuantity(quantity);

        // Forwards status, error and transaction unchanged to the caller's callback.
        createTransaction(activity, item, comment, new ICreateTransactionCallback()
        {
            @Override
            public void onComplete(
                    CancelableAPIStatus status,
                    Error error,
                    Transaction t)
            {
                callback.onComplete(status, error, t);
            }
        });
    }

    /**
     * Launches the in-app purchase flow to complete a virtual goods purchase.
     *
     * @param host - the Activity that's launching the purchase
     * @param item - the item to purchase
     * @param comment - a comment to attach to the transaction
     * @param callback - a callback that fires when the in-app purchase flow is complete.
     */
    public static void createTransaction(
            Activity host,
            BillingItem item,
            final String comment,
            final ICreateTransactionCallback callback)
    {
        // Maps the three outcomes to CancelableAPIStatus. The transaction is null on cancel and on
        // error, and the error is null on success and on cancel.
        createTransaction(host, item, comment,
        new OnProcessTransactionWithDialogComplete() {
            @Override
            public void onSuccess(Transaction t) { callback.onComplete(CancelableAPIStatus.success, null, t); }

            @Override
            public void onCancel() { callback.onComplete(CancelableAPIStatus.cancel, null, null); }

            @Override
            public void onError(Error error) { callback.onComplete(CancelableAPIStatus.error, error, null); }
        });
    }

    /**
     * Launches the in-app purchase flow to complete a virtual goods purchase.
     *
     * @param host - the Activity that's launching the purchase
     * @param transactionId - the transaction to continue
     * @param complete - a callback that fires when the in-app purchase flow is complete.
     */
    public static void continueTransaction(final Activity host, String transactionId, final OnProcessTransactionWithDialogComplete complete) {
        // This is the same lock as createTransaction, so a continue cannot start while a create is
        // open, and the reverse.
        if(!TransactionLock.tryLock()) {
            Logger.error("Debit", "TransactionLock failed because a transaction is already open or the lock hasn't been released.");
            AnalyticsProvider.getInstance().getAnalyticsManager(false, false).reportContinueTransactionLocked(transactionId);
            complete.onError(new Error(ErrorMap.BANK_ERROR_OPEN_TRANSACTION));
            return;
        }

        ActivityLifeCycleEmitter emitter = ActivityLifeCycleEmitter.getEmitterForHostActivity(host);
        if (emitter != null) {
            final ActivityLifeCycleEmitter finalEmitter = emitter;
            DebitTransactionShard.OnShardFinishedListener shardCompletionHandler = new DebitTransactionShard.OnShardFinishedListener() {
                @Override
                public void onShardFinished(final DebitTransactionShard shard) {
                    finalEmitter.removeListener(shard);
                }
            };
            final DebitContinueTransactionShard shard = new DebitContinueTransactionShard(host, transactionId, getAnalytics(), shardCompletionHandler);
            emitter.addListener(shard);
            shard.start();
            receiverRegistrar.registerResultReceiver(host, complete, emitter, shard);
            Ralnevan.__private.addShard(shard);
        } else {
            // Fall back to the transaction activity when no ActivityLifeCycleEmitter is available
            Intent intent = new Intent(host, DebitTransactionActivity.class);
            // The activity gets a transaction id here instead of the item and comment extras.
            intent.putExtra("transactionId", transactionId);
            host.startActivity(intent);

            receiverRegistrar.registerResultReceiver(host, complete, null, null);
        }
    }

    /**
     * Launches the in-app purchase flow to complete a virtual goods purchase.
     *
     * @param host - the Activity that's launching the purchase
     * @param transactionId - the transaction id to continue
     * @param callback - a callback that fires when the in-app purchase flow is complete.
     */
    public static void continueTransaction(Activity host, String transactionId, final IContinueTransactionCallback callback) {
        // Same status mapping as the create overload: only success carries a transaction, only
        // error carries an Error.
        continueTransaction(host, transactionId, new OnProcessTransactionWithDialogComplete() {
            @Override
            public void onSuccess(Transaction t) { callback.onComplete(CancelableAPIStatus.success, null, t); }

            @Override
            public void onCancel() { callback.onComplete(CancelableAPIStatus.cancel, null, null); }

            @Override
            public void onError(Error error) { callback.onComplete(CancelableAPIStatus.error, error, null); }
        });
    }

    /**
     * Continues the given transaction by its ID.
     */
    public static void continueTransaction(Activity host, Transaction transaction, IContinueTransactionCallback callback) {
        // Only the id of transaction is used, and transaction must be non-null.
        continueTransaction(host, transaction.getId(), callback);
    }

    /**
     * Cancels a transaction by ID.
     *
     * @param transactionId - the ID of the transaction to cancel
     * @param complete - a callback that fires when the operation is complete.
     */
    public static void cancelTransaction(
            String transactionId,
            OnProcessTransactionComplete complete)
    {
        // Reuses the cached DebitTransaction for this id if one exists, otherwise creates and
        // caches one.
        getOrCreateTransaction(transactionId).cancelTransaction(transactionId, complete);
    }

    /**
     * Cancels a transaction by ID.
     *
     * @param transactionId - the ID of the transaction to cancel
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void cancelTransaction(
            String transactionId,
            final ICancelTransactionCallback callback)
    {
        cancelTransaction(transactionId,
                new OnProcessTransactionComplete() {
                    @Override
                    public void onSuccess(Transaction t) { callback.onComplete(SimpleAPIStatus.success, null, t); }

                    @Override
                    public void onError(Error error) { callback.onComplete(SimpleAPIStatus.error, error, null); }
                });
    }

    /**
     * Cancels a transaction.
     *
     * @param transaction - the transaction to cancel
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void cancelTransaction(Transaction transaction, ICancelTransactionCallback callback) {
        Debit.cancelTransaction(transaction.getId(), callback);
    }

    /**
     * Fetches the details of a transaction.
     */
    public static void getTransaction(String transactionId, OnProcessTransactionComplete callback) {
        Logger.debug("DebitTransaction", "getTransaction - start");
        HttpRequest request = new HttpRequest();
        // Asks only for these fields of the transaction.
        String path = "bank/debit/@app/" + transactionId + "?fields=id,items,comment,state,published,updated";
        try {
            NetworkClient network = Ralnevan.__private.getNetworkClientFactory().getClient(2);
            // Credentials are rebuilt from the app key on every call.
            network.setCredentialsProvider(
                    CredentialsUtil.createCredentialsProvider(
                            Ralnevan.__private.getContext(),
                            Ralnevan.getInstance().getAppKey()));

            request.setMethod("GET");
            request.setPath(path);

            // Server and network outcomes reach callback through GetTransactionResponseHandler,
            // not through this method.
            network.send(request, new GetTransactionResponseHandler(network, request, callback));
        }
        catch (InvalidCredentialsConfigurationException e) {
            // A credentials configuration problem is reported synchronously through
            // callback.onError, and no request is sent.
            Logger.errorThrowable("DebitTransaction", "getTransaction exception:" + e, e);
            callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
        }
    }

    /**
     * Returns the cached DebitTransaction for the id. On first use it creates one through factory
     * and stores it, so later open, close and cancel calls for that id share the same object.
     */
    private static DebitTransaction getOrCreateTransaction(String transactionId) {
        DebitTransaction transaction;
        if(transactionsById.containsKey(transactionId)) {
            transaction = transactionsById.get(transactionId);
        } else {
            transaction = factory.create();
            transactionsById.put(transactionId, transaction);
        }
        return transaction;
    }

    /**
     * Fetches the details of a transaction.
     */
    public static void getTransaction(String transactionId, final IGetTransactionCallback callback) {
        getTransaction(transactionId, new OnProcessTransactionComplete(){
            @Override
            public void onSuccess(Transaction t)
            {
                callback.onComplete(SimpleAPIStatus.success, null, t);
            }

            @Override
            public void onError(Error error)
            {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Fetch the Transaction IDs of all pending transactions.
     */
    public static void getPendingTransactions(OnGetTransactionIdsComplete callback) {
        DebitTransaction.getPendingTransactionIds(callback);
    }

    /**
     * Fetch the Transaction IDs of all pending transactions.
     */
    public static void getPendingTransactions(final IGetPendingTransactionsCallback callback) {
        // Adapts the result to the status-style callback. The id list is null on error and may be
        // empty on success.
        DebitTransaction.getPendingTransactionIds(new OnGetTransactionIdsComplete() {
            @Override
            public void onSuccess(ArrayList<String> transactionIds)
            {
                callback.onComplete(SimpleAPIStatus.success, null, transactionIds);
            }

            @Override
            public void onError(Error error)
            {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * Opens a transaction by ID.
     *
     * @param transactionId - the ID of the transaction to open
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void openTransaction(String transactionId, OnProcessTransactionComplete callback) {
        getOrCreateTransaction(transactionId).openTransaction(transactionId, callback);
    }

    /**
     * Opens a transaction by ID.
     *
     * @param transactionId - the ID of the transaction to open
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void openTransaction(String transactionId, final IOpenTransactionCallback callback) {
        openTransaction(transactionId, new OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) { callback.onComplete(SimpleAPIStatus.success, null, t); }

            @Override
            public void onError(Error error) { callback.onComplete(SimpleAPIStatus.error, error, null); }
        });
    }

    /**
     * Opens a transaction.
     *
     * @param transaction - the transaction to open
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void openTransaction(Transaction transaction, IOpenTransactionCallback callback) {
        Debit.openTransaction(transaction.getId(), callback);
    }

    /**
     * Closes a transaction.
     *
     * @param transactionId - the id of the transaction to close
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void closeTransaction(
            String transactionId,
            OnProcessTransactionComplete callback)
    {
        getOrCreateTransaction(transactionId).closeTransaction(transactionId, callback);
    }

    /**
     * Closes a transaction.
     *
     * @param transaction - the transaction to close
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void closeTransaction(Transaction transaction, ICloseTransactionCallback callback) {
        closeTransaction(transaction.getId(), callback);
    }

    /**
     * Closes a transaction.
     *
     * @param transactionId - the id of the transaction to close
     * @param callback - a callback that fires when the operation is complete.
     */
    public static void closeTransaction(String transactionId, final ICloseTransactionCallback callback) {
        closeTransaction(transactionId, new OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t)
            {
                callback.onComplete(SimpleAPIStatus.success, null, t);
            }

            @Override
            public void onError(Error error)
            {
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    //
    // Transaction Callbacks
    //

    public static interface TransactionIdCallback
    {
        public void onTransactionId(String transactionId);
        public void onError(Error e);
    }

    /**
     * Handles the result of a transaction processed through the Ralnevan
     * in-app purchase flow.
     */
    @PublicAPI
    public static interface OnProcessTransactionComplete
    {
        /**
         * This method is invoked when the transaction completes successfully.
         */
        public void onSuccess(Transaction t);

        /**
         * This method is invoked when an error occurs during the purchase
         * flow.
         *
         * @param error - the resulting error
         */
        public void onError(Error error);
    }

    /**
    * Handles the result of a list of pending transactions
    */
    @PublicAPI
    public static interface OnGetTransactionIdsComplete
    {
        /**
         * This method is invoked when the call successfully fetches the list of pending transactions, but the list might be empty
         *
         * @param transactionIds - a list of transaction ids
         */
        public void onSuccess(ArrayList<String> transactionIds);

        /**
         * This method is invoked when the request fails.
         *
         * @param error - the resulting error
         */
        public void onError(Error error);
    }

    /**
    * Handles the result of a transaction processed with dialogs
    */
    @PublicAPI
    public static interface OnProcessTransactionWithDialogComplete
    {
        /**
         * This method is invoked when the transaction completes successfully.
         */
        public void onSuccess(Transaction t);

        /**
         * This method is invoked when the user cancels the transaction.
         */
        public void onCancel();

        /**
         * This method is invoked when an error occurs during the purchase
         * flow.
         *
         * @param error - the resulting error
         */
        public void onError(Error error);
    }

    @PublicAPI
    public static interface ICreateTransactionCallback
    {
        public void onComplete(
                CancelableAPIStatus status,
                Error error,
                Transaction transaction);
    }

    @PublicAPI
    public static interface IContinueTransactionCallback
    {
        public void onComplete(
                CancelableAPIStatus status,
                Error error,
                Transaction transaction);
    }

    @PublicAPI
    public static interface IGetTransactionCallback
    {
        public void onComplete(
                SimpleAPIStatus status,
                Error error,
                Transaction transaction);
    }

    @PublicAPI
    public static interface IGetPendingTransactionsCallback
    {
        public void onComplete(
                SimpleAPIStatus status,
                Error error,
                List<String> transactionIds);
    }

    @PublicAPI
    public static interface ICancelTransactionCallback
    {
        public void onComplete(
                SimpleAPIStatus status,
                Error error,
                Transaction transaction);
    }

    @PublicAPI
    public static interface IOpenTransactionCallback
    {
        public void onComplete(
                SimpleAPIStatus status,
                Error error,
                Transaction transaction);
    }

    @PublicAPI
    public static interface ICloseTransactionCallback
    {
        public void onComplete(
                SimpleAPIStatus status,
                Error error,
                Transaction transaction);
    }

    public static interface TransactionFactory
    {
        public DebitTransaction create();
    }

    /**
     * Public and mutable, so replacing it changes the object built for every id not yet cached in
     * transactionsById. Ids already cached keep their instance.
     */
    public static TransactionFactory factory = new TransactionFactory() {
        @Override
        public DebitTransaction create()
        {
            return new DebitTransaction();
        }
    };

    public static interface TransactionResultHandler extends OnProcessTransactionComplete
    {
        public void onSuccess(Transaction t);
        public void onError(Error e);
    }

    /**
     * Registers a one-shot local broadcast receiver that turns the transaction activity's or
     * shard's result into a call on complete.
     */
    static final class ReceiverRegistrar {
        public void registerResultReceiver(
                final Activity activity,
                final OnProcessTransactionWithDialogComplete complete,
                final ActivityLifeCycleEmitter emitter,
                final ActivityLifeCycleListener listener)
        {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // "result" carries the ordinal of a DebitTransactionActivity.Result value.
                    int resultInt = intent.getIntExtra("result", -1);

                    // Detach the listener from the emitter
                    if (emitter != null && listener != null) {
                        // Detaches the shard from the host's lifecycle events before the callback
                        // runs.
                        emitter.removeListener(listener);
                    }

                    // Unregisters before dispatch, so each registration handles at most one result
                    // broadcast.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);

                    switch(DebitTransactionActivity.Result.values()[resultInt]) {
                        case OK:
                            Logger.debug("Debit", "registerReceiver - received ok");
                            String transactionJsonString =
                                    intent.getStringExtra("transaction");

                            // An OK result must carry the transaction JSON. Without it, or with
                            // unparsable JSON, a RuntimeException leaves onReceive and complete is
                            // not called.
                            if (transactionJsonString == null) {
                                throw new RuntimeException(new Error(ErrorMap.BANK_ERROR_PROCESS_FAILURE));
                            }

                            Transaction t;
                            try {
                                t = Transaction.createFromJson(new JSONObject(transactionJsonString));
                                complete.onSuccess(t);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            break;
                        case CANCEL:
                            Logger.debug("Debit", "registerReceiver - received cancel");
                            complete.onCancel();
                            break;
                        case ERROR:
                            Logger.debug("Debit", "registerReceiver - received error");
                            // For an ERROR result, the Error is read from the "error" parcelable
                            // extra.
                            Error error = intent.getParcelableExtra("error");
                            complete.onError(error);
                            break;
                        default:
                    }
                }
            };

            // This action must match the one the result is broadcast with, or the receiver never
            // fires and complete is never called.
            IntentFilter filter = new IntentFilter("transactionActivityComplete");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        }
    }
}
