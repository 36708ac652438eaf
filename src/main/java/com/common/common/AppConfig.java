/*
 * Reads typed values from the app's manifest meta-data, falling back to the caller's default
 * whenever no value can be read.
 */
package com.common.common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings: its manifest meta-data.
 */
public class AppConfig {

    /**
     * Any failure, such as the package not being found, yields null, which the callers treat as a
     * missing key.
     */
    private static Bundle metaData(Application app) {
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object get(String key) {
        Application app = UserAppHelper.getApplication();
        Bundle data = app == null ? null : metaData(app);
        return data == null ? null : data.get(key);
    }

    /**
     * Numeric meta-data is used directly, text such as " 12" parses to 12, and text like "abc" or
     * a missing key gives def.
     */
    public static int getInt(String key, int def) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? def : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(String key, String def) {
        Object value = get(key);
        // Any value type is turned into text, so integer meta-data 5 comes back as "5".
        return value == null ? def : value.toString();
    }
}
