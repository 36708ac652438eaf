/*
 * Exposes synced online parameters through static methods; init builds the manager and starts one
 * refresh, and every read delegates to OnlineConfigManager. The typed getters fall back to a
 * default when the value is empty or unrecognised.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;

/**
 * 在线参数的公开入口：读取同步下来的参数，并在 SDK 启动时开始同步
 */
public class RemoteConfig {

    /** SDK 启动时调用一次：开始同步在线参数 */
    public static void init(Context context, RequestQueue requestQueue) {
        // Builds the manager from the context and queue, then starts a refresh at once.
        OnlineConfigManager.init(context, requestQueue).refresh();
    }

    /** 事件发生时调用：事件名是 abValueMap 的键时，上报一次 A/B 回调 */
    public static void onEvent(String eventName) {
        OnlineConfigManager.getInstance().onEventMatched(eventName);
    }

    /** 服务器当前时间（毫秒），随本机时钟走；未同步过时为 0 */
    public static long getServerTimeNow() {
        return OnlineConfigManager.getInstance().getServerTimeNow();
    }

    /** 服务器时区，未同步过时为 null */
    public static String getTimeZone() {
        return OnlineConfigManager.getInstance().getTimeZone();
    }

    /** 参数值，没有时为 "" */
    public static String getConfig(String key) {
        // Reads through a static cache method rather than the instance.
        return OnlineConfigManager.getCachedValue(key);
    }

    public static String getString(String key, String defValue) {
        String value = getConfig(key);
        // TextUtils.isEmpty also covers null, so a missing or empty value gives the default.
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /** "true"/"1" 为真，"false"/"0" 为假，其它为默认值 */
    public static boolean getBoolean(String key, boolean defValue) {
        String value = getConfig(key);
        // Case-insensitive only for the words: "TRUE" and "1" give true, but " 1" or "yes" fall
        // through to the default.
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        return defValue;
    }
}
