/*
 * Formats the first configured locale as language plus country for the servers.
 */
package com.common.common.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtils {

    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /** Language and country, e.g. "zh_CN". */
    public String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // With no country, the language alone is returned, e.g. "fr"; otherwise the result is
        // "fr_FR".
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + locale.getCountry();
    }
}
