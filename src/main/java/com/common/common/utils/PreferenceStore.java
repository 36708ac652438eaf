/*
 * Reads and writes the SDK's settings in one private SharedPreferences file. Each call fetches the
 * file from the given context. The Context-less overloads pass UserAppHelper.getApplication
 * instead, so they depend on that application being set. Every write uses apply, which updates the
 * in-memory values at once and saves to disk in the background. Values such as the device UUID,
 * launch count and first-run version all live here.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;

/**
 * The SDK's key-value settings, one SharedPreferences file. The methods without a Context use the
 * application that UserAppHelper.initialize set.
 */
public class PreferenceStore {

    /**
     * Every SDK key shares this file. Renaming it leaves the stored UUID, launch count and
     * first-run version behind, so each would be recreated.
     */
    private static final String NAME = "sdk_prefs";
    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Android keeps one SharedPreferences object per file name, so repeated lookups do not
        // reload the file.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public void putString(Context context, String key, String value) {
        // apply returns before the disk write finishes. A read right after still sees the new
        // value from memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        // Depends on UserAppHelper.getApplication having the application, as do the other
        // Context-less overloads.
        return getString(UserAppHelper.getApplication(), key, def);
    }

    public void putString(String key, String value) {
        putString(UserAppHelper.getApplication(), key, value);
    }

    public void putBoolean(String key, boolean value) {
        putBoolean(UserAppHelper.getApplication(), key, value);
    }
}
