/*
 * Routes each event to RemoteConfig first, then, only while statistics are enabled, to
 * StatisticsUploader with the parameter map as a JSON label; recordEvent and recordCount both lead
 * into onEvent.
 */
package com.common.common.statistic;

import app.onlineconfig.RemoteConfig;

import com.common.common.statistic2.StatisticsUploader;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 事件统计入口：事件（参数表转为 JSON 作为 label）交给 StatisticsUploader 存库并上报
 */
public class StatisticManager {
    /**
     * Volatile so a setEnabled call on one thread is seen by the next onEvent on another.
     */
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * channels: 事件要去的统计渠道；本 SDK 只有自己的事件服务器，每次调用记一条
     */
    public static void onEvent(String eventName, Map<String, ?> params, int... channels) {
        RemoteConfig.onEvent(eventName);
        if (!enabled) {
            return;
        }
        // A null map gives an empty label, which is what recordCount sends.
        StatisticsUploader.onEvent(eventName, params == null ? "" : new Gson().toJson(params));
    }

    public static void recordEvent(String eventName, Map<String, ?> params, int... channels) {
        onEvent(eventName, params, channels);
    }

    public static void recordCount(String eventName, int... channels) {
        onEvent(eventName, null, channels);
    }
}
