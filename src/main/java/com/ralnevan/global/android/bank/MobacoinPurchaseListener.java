package com.ralnevan.global.android.bank;

/** Hears that the coin purchase a debit flow opened (for want of coins) has closed. */
public interface MobacoinPurchaseListener {
    void onPurchaseFinished();
}
