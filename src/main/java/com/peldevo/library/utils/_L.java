/*
 * Marks strings that still need translating: each call logs the text through YWLog and returns it
 * unchanged.
 */
package com.peldevo.library.utils;

public class _L {

    public static final String LOG_TAG = "_L (localize helper)";

    public static String l(String localized) {
        YWLog.log(LOG_TAG, "string " + localized + " needs localizing");
        return localized;
    }

    /**
     * The comment argument is not used.
     */
    public static String l(String localized, String comment) {
        YWLog.log(LOG_TAG, "string " + localized + " needs localizing");
        return localized;
    }
}
