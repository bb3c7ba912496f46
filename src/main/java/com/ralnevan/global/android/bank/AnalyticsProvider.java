package com.ralnevan.global.android.bank;

/**
 * Hands out the bank's analytics managers: a debit manager (not credit) or a credit one, with or
 * without replay. The player id the purchase flows pass is not used: events carry the player
 * the analytics session is logged in with.
 */
public final class AnalyticsProvider {
    private static final AnalyticsProvider instance = new AnalyticsProvider();

    private AnalyticsProvider() {
    }

    public static AnalyticsProvider getInstance() {
        return instance;
    }

    public IBankAnalyticsManager getAnalyticsManager(boolean isCredit, boolean replay) {
        return new BankAnalyticsManager(isCredit, replay);
    }

    /** A credit-mode manager for the purchase of the given player. */
    public IBankAnalyticsManager getAnalyticsManagerForPlayer(String playerId, boolean replay) {
        return new BankAnalyticsManager(true, replay);
    }

    public IBankAnalyticsManager getAnalytics(String playerId, boolean replay) {
        return getAnalyticsManagerForPlayer(playerId, replay);
    }
}
