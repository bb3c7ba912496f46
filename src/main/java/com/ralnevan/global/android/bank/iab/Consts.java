package com.ralnevan.global.android.bank.iab;

/**
 * The Market billing service's constants: its response codes and purchase states, whose ordinals
 * are the numbers the Market sends.
 */
public final class Consts {
    /** The id of a request the Market did not take, or one that is not tracked. */
    public static final long INVALID_REQUEST_ID = -1;

    private Consts() {
    }

    /** The Market's response codes, 0 to 6 in this order. */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /** The code for the Market's number; an unknown number is RESULT_ERROR. */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    /** The state of an order in the Market's signed data, 0 to 2 in this order. */
    public enum PurchaseState {
        PURCHASED,
        CANCELED,
        REFUNDED;

        /** The state for the Market's number; an unknown number is CANCELED. */
        public static PurchaseState valueOf(int index) {
            PurchaseState[] values = PurchaseState.values();
            if (index < 0 || index >= values.length) {
                return CANCELED;
            }
            return values[index];
        }
    }
}
