package com.ralnevan.android.ads.util;

import android.content.Context;

/**
 * Common methods for the ads SDK.
 *
 */
public abstract class Util {

    /**
     * Looks up a string resource by name in the app's own package. Returns null when no such
     * resource exists instead of throwing.
     */
    public static String getString(Context context, String name) {
        String result = null;
        int resId = getId(context, name);

        if (resId != 0) {
            result = context.getString(resId);
        }

        return result;
    }

    /**
     * Resolves the name as a "string" resource of the running package at runtime. A result of 0
     * means no resource has that name.
     */
    public static int getId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(packageName + ":string/" + name, null, null);
    }

    /**
     * Returns a boolean value from the string resources
     *
     * @param context the application context
     * @param name    the name of the property
     * @param def     a default value if the property is not found
     * @return boolean the property value
     */
    public static boolean getBoolean(Context context, String name, boolean def) {
        // A present value other than "true" (any case) yields false, not the default.
        boolean result = def;
        String str = getString(context, name);

        if (str != null) {
            result = Boolean.valueOf(str);
        }

        return result;
    }

    /**
     * Returns an integer value from the string resources
     *
     * @param context the application context
     * @param name    the name of the property
     * @return Integer the property value
     */
    public static Integer getInt(Context context, String name) {
        // Returns null both when the resource is absent and when its text is not a valid int, e.g.
        // "12a".
        Integer result = null;
        String str = getString(context, name);

        if (str != null) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                // ---- ignore
            }
        }

        return result;
    }
}
