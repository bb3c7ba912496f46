package com.ralnevan.global.android.bank;

import java.io.Serializable;

/** The coin packages on sale, as the bank's server lists them. */
public interface ICreditInventory extends Serializable {
    void getItems(IBankAnalyticsManager analytics, ICreditPurchaseCoordinator.CreditItemsListener callback);
}
