package com.ralnevan.global.android.bank.iab;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;

/** Tells the Market that the orders in a signed receipt have been dealt with (CONFIRM_NOTIFICATIONS). */
public interface OrderAckSender {
    /**
     * @param signedData the receipt whose orders are confirmed
     * @param valid whether the server credited it (false: refused as invalid)
     * @param replay whether the receipt was a retried (stored) one
     */
    void sendOrderProcessedAck(String signedData, boolean valid, IBankAnalyticsManager analytics, boolean replay);
}
