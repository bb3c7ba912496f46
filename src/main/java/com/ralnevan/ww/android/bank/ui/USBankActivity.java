package com.ralnevan.ww.android.bank.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.AnalyticsProvider;
import com.ralnevan.global.android.bank.Balance;
import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.CreditInventory;
import com.ralnevan.global.android.bank.CreditPurchaseCoordinator;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.ICreditPurchaseCoordinator;
import com.ralnevan.global.android.bank.iab.ResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;

import java.util.ArrayList;

/**
 * The bank screen (layout ralnevan_bank): the balance and the coin packages on sale. Choosing a
 * package hands it to the purchase coordinator; a bought package refreshes the balance. Closing
 * the screen reports onDismiss; a package list that can't be had reports onError and closes it.
 */
public class USBankActivity extends Activity {
    /** The open screen's handler; one SDK screen is open at a time. */
    private static OnDialogResponseHandler pendingHandler;

    private OnDialogResponseHandler handler;
    private IBankAnalyticsManager analytics;
    private ICreditPurchaseCoordinator coordinator;
    private TextView balanceLabel;
    private LinearLayout packages;

    /** A null analytics manager gets a new credit visit. */
    public static void launch(Activity activity, IBankAnalyticsManager analytics, OnDialogResponseHandler handler) {
        pendingHandler = handler;
        activity.startActivity(new Intent(activity, USBankActivity.class).putExtra("analytics", analytics));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = pendingHandler;
        pendingHandler = null;
        analytics = (IBankAnalyticsManager) getIntent().getSerializableExtra("analytics");
        if (analytics == null) {
            analytics = AnalyticsProvider.getInstance().getAnalyticsManager(true, false);
        }
        analytics.start();
        setContentView(Ralnevan.__private.getLayoutId("ralnevan_bank"));
        balanceLabel = (TextView) findViewById(Ralnevan.__private.getViewId("balanceAmtLabel"));
        packages = (LinearLayout) findViewById(Ralnevan.__private.getViewId("moneyItems"));
        // The coin purchase: bound while the screen is open; receipts a restart left unsettled go again.
        CreditPurchaseCoordinator purchases = CreditPurchaseCoordinator.createFromUIThread(this, new ResponseHandler(),
                analytics, Ralnevan.__private.getMarketBillingServiceFactory());
        purchases.bindToBillingService();
        purchases.checkOrphanedReceipt();
        coordinator = purchases;
        showBalance();
        new CreditInventory().getItems(analytics, new ICreditPurchaseCoordinator.CreditItemsListener() {
            @Override
            public void onItemsReceived(ArrayList<BankCreditItem> items) {
                for (BankCreditItem item : items) {
                    packages.addView(packageButton(item));
                }
            }

            @Override
            public void onError(Error error) {
                analytics.reportIapShowFail(error.getMessage());
                close(error);
            }
        });
    }

    private Button packageButton(final BankCreditItem item) {
        Button button = new Button(this);
        button.setText(item.getValue() + " - " + item.getPrice());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.reportIapInterest(item);
                coordinator.purchaseItem(USBankActivity.this, item, new ICreditPurchaseCoordinator.PurchaseResultCallback() {
                    @Override
                    public void onSuccess() {
                        showBalance();
                    }

                    @Override
                    public void onFailure() {
                        new AlertDialog.Builder(USBankActivity.this)
                                .setMessage(Ralnevan.__private.getStringId("bank_purchase_error"))
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        return button;
    }

    private void showBalance() {
        Balance.fetch(new Balance.Callback() {
            @Override
            public void onSuccess(int balance, String url, String name) {
                balanceLabel.setText(balance + " " + name);
            }

            @Override
            public void onError(Error error) {
                close(error);
            }
        });
    }

    /** Closes the screen; the handler hears the error instead of onDismiss. */
    private void close(Error error) {
        if (handler != null) {
            OnDialogResponseHandler h = handler;
            handler = null;
            h.onError(error);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coordinator != null) {
            coordinator.unbindFromBillingService();
        }
        analytics.stop();
        if (handler != null) {
            OnDialogResponseHandler h = handler;
            handler = null;
            h.onDismiss();
        }
    }
}
