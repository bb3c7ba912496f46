/*
 * Lists the supported service regions and converts them to and from their two-letter names, with
 * JP as the default in both directions.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * Describes the regions that the application may have a service present.
 */
@PublicAPI
public enum Region {
    /**
     * United States region
     */
    US,
    /**
     * Japan region
     */
    JP,
    /**
     * China region
     */
    CN;

    public static Region fromString(String str) {
        // Unmatched input yields JP, including a different case such as "us"; a null str throws on
        // equals.
        Region ret = JP;
        for (Region reg : Region.values()) {
            if (str.equals(String.valueOf(reg))) {
                ret = reg;
                break;
            }
        }
        return ret;
    }

    @Override
    public final String toString() {
        // The names match the constant names, so fromString round-trips each value.
        String ret;
        switch (this) {
            case US:
                ret = "US";
                break;
            case JP:
                ret = "JP";
                break;
            case CN:
                ret = "CN";
                break;
            default:
                ret = "JP";
                break;
        }
        return ret;
    }
}
