/*
 * Reads the saved user properties back from their JSON text into a string map.
 */
package com.common.common.statistic;

import com.common.common.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用户自定义的用户属性（JSON 对象存于偏好设置），随在线参数请求上报
 */
public class UserProperties {
    /**
     * Package-visible so other code in this package can use the same preference key.
     */
    static final String PREF_KEY = "user_properties";

    /** 没有保存时为空表 */
    public static Map<String, String> getUserProperties() throws JSONException {
        Map<String, String> result = new HashMap<>();
        String json = PreferenceStore.getInstance().getString(PREF_KEY, "");
        if (json == null || json.isEmpty()) {
            return result;
        }
        // Malformed saved text throws JSONException to the caller; values go through optString, so
        // a number 3 comes back as "3".
        JSONObject obj = new JSONObject(json);
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, obj.optString(key));
        }
        return result;
    }
}
