package com.ralnevan.global.android.bank;

/**
 * Lets one create or continue flow run at a time. tryLock takes the lock; while it is held, lock(id)
 * records which transaction the flow works on (getLockInfo tells it to a refused caller). unlock
 * releases it and may be called again without harm.
 */
final class TransactionLock {
    private static boolean held;
    private static String lockInfo;

    private TransactionLock() {
    }

    static synchronized boolean tryLock() {
        if (held) {
            return false;
        }
        held = true;
        lockInfo = null;
        return true;
    }

    /** Records the transaction id; does nothing unless a flow holds the lock. */
    static synchronized void lock(String transactionId) {
        if (held) {
            lockInfo = transactionId;
        }
    }

    static synchronized String getLockInfo() {
        return lockInfo;
    }

    static synchronized void unlock() {
        held = false;
        lockInfo = null;
    }
}
