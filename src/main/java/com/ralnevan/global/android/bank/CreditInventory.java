/*
 * Implements ICreditInventory by forwarding to BankCreditItem.getItems and adapting its
 * ItemsCallback to the coordinator's CreditItemsListener. The loaded list goes to onItemsReceived
 * and any error goes to onError unchanged.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.lang.Error;

import java.util.ArrayList;

public class CreditInventory implements ICreditInventory {
    private static final long serialVersionUID = 1L;

    @Override
    public void getItems(IBankAnalyticsManager analytics, final ICreditPurchaseCoordinator.CreditItemsListener callback) {
        BankCreditItem.getItems(analytics, new BankCreditItem.ItemsCallback() {

            @Override
            public void onItemsLoaded(ArrayList<BankCreditItem> items) {
                callback.onItemsReceived(items);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }

        });
    }
}
