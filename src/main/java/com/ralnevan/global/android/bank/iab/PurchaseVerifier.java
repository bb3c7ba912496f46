package com.ralnevan.global.android.bank.iab;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * Hands out the nonces sent with GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS and keeps the
 * ones still outstanding.
 */
public class PurchaseVerifier {
    private final SecureRandom random = new SecureRandom();
    private final Set<Long> nonces = new HashSet<Long>();

    public synchronized long generateNonce() {
        long nonce = random.nextLong();
        nonces.add(nonce);
        return nonce;
    }

    public synchronized void unregisterNonce(long nonce) {
        nonces.remove(nonce);
    }
}
