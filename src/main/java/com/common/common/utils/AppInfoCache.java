/*
 * cacheIntent stores the launch intent's data and extras under the current key set by
 * setAppInfoKey, save writes every key's map to preferences as one JSON object, and restore reads
 * it back into the cache. All methods are synchronized on the single instance, so a key change and
 * a cacheIntent do not interleave.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Launch information of the app (the intent it was opened with), by key; saved to preferences
 * and restored after the process is recreated.
 */
public class AppInfoCache {

    private static final String PREF = "sdk_app_info";
    private static final AppInfoCache instance = new AppInfoCache();
    private final Map<String, Map<String, Object>> cache = new HashMap<>();
    private String key = "default";

    public static AppInfoCache getInstance() {
        return instance;
    }

    public synchronized void setAppInfoKey(String appInfoKey) {
        key = appInfoKey == null ? "default" : appInfoKey;
    }

    public synchronized Map<String, Object> getAppInfoMap(String key) {
        // Returns the cached map itself, not a copy, or null when nothing is stored under that
        // key.
        return cache.get(key);
    }

    /** Keeps the intent's data and extras under the current key. */
    public synchronized void cacheIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // An extra named data is put after this, so it overwrites the intent's data string.
        if (intent.getDataString() != null) {
            map.put("data", intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String k : extras.keySet()) {
                // Each extra becomes its text form: a null extra is stored as "null", an int 5 as
                // "5".
                map.put(k, String.valueOf(extras.get(k)));
            }
        }
        // Replaces the whole map for the key; values from an earlier intent are not kept.
        cache.put(key, map);
    }

    public synchronized String getCachedAppInfo() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, Object>> e : cache.entrySet()) {
                json.put(e.getKey(), new JSONObject(e.getValue()));
            }
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    public synchronized void save(Context context) {
        PreferenceStore.getInstance().putString(context, PREF, getCachedAppInfo());
    }

    public synchronized void restore(Context context) {
        try {
            // Missing preferences read as {}; keys already in the cache and absent from the JSON
            // stay.
            JSONObject json = new JSONObject(PreferenceStore.getInstance().getString(context, PREF, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                JSONObject entry = json.getJSONObject(k);
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> it = entry.keys(); it.hasNext(); ) {
                    String name = it.next();
                    map.put(name, entry.get(name));
                }
                cache.put(k, map);
            }
        } catch (Exception ignored) {
        }
    }

    public synchronized void clear(Context context) {
        cache.clear();
        // Writes {} instead of removing the entry, so a later restore finds nothing.
        PreferenceStore.getInstance().putString(context, PREF, "{}");
    }
}
