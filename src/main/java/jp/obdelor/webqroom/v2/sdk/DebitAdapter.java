/*
 * Bridges the app's SocialService to the SDK's Debit calls. Each method starts an SDK call with an
 * anonymous callback, and when onComplete fires, that callback converts the status, error and
 * transaction data through ApiConverters and passes them to the app callback captured from the
 * method's final parameter.
 */
package jp.obdelor.webqroom.v2.sdk;

import android.app.Activity;

import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import jp.obdelor.webqroom.sdk.SocialService;

/**
 * Maps SocialService calls onto the Debit API: continueTransaction continues a transaction,
 * getPendingTransactions lists the pending ones and cancelTransaction cancels one.
 */
public class DebitAdapter implements SocialService {
	
	@Override
	public void continueTransaction(Activity activity, String transactionId,
			final DataCallback callback) {
		Debit.continueTransaction(activity, transactionId,
				new Debit.IContinueTransactionCallback() {
					@Override
					public void onComplete(CancelableAPIStatus status,
							com.ralnevan.global.android.lang.Error error, Transaction data) {
						// continueTransaction reports a CancelableAPIStatus, so its status goes
						// through toCancelableStatus and can reach the caller as
						// TransactionStatus.cancel.
						callback.onData(ApiConverters.toCancelableStatus(status),
								ApiConverters.toError(error),
								ApiConverters.toTransaction(data));
					}
				});
	}
	
	@Override
	public void getPendingTransactions(final ListCallback callback) {
		Debit.getPendingTransactions(new Debit.IGetPendingTransactionsCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
					List<String> transactionIds) {
				// The transaction id list is passed on unconverted; only the status and error are
				// translated.
				callback.onList(ApiConverters.toDialogStatus(status),
						ApiConverters.toError(error), transactionIds);
			}
		});
	}
	
	@Override
	public void cancelTransaction(String transactionId, final ResultCallback callback) {
		Debit.cancelTransaction(transactionId, new Debit.ICancelTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
					Transaction data) {
				// Unlike continueTransaction, the cancel call reports a SimpleAPIStatus, so its
				// status goes through toDialogStatus and the caller never sees a cancel status.
				callback.onResult(ApiConverters.toDialogStatus(status),
						ApiConverters.toError(error),
						ApiConverters.toTransaction(data));
			}
		});
	}
}
