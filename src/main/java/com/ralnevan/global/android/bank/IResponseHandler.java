package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.bank.iab.BasePurchaseObserver;

/** Where a purchase flow registers the observer that hears the Market's answers. */
public interface IResponseHandler {
    void register(BasePurchaseObserver observer);
}
