/*
 * Older entry points that forward online config lookups and statistics events to RemoteConfig,
 * StatisticManager and StatisticsUploader.
 */
package com.common.common;

import android.content.Context;

import app.onlineconfig.RemoteConfig;

import com.common.common.statistic.StatisticManager;
import com.common.common.statistic2.StatisticsUploader;

import java.util.HashMap;

/**
 * 事件上报与在线参数的旧入口
 */
public class EventReporter {

    public static String getOnlineConfigParams(String key) {
        return RemoteConfig.getConfig(key);
    }

    /**
     * Sent only while StatisticManager reports itself enabled; otherwise the event is dropped.
     */
    public static void onEvent(String eventId, String label) {
        if (StatisticManager.isEnabled()) {
            StatisticsUploader.onEvent(eventId, label);
        }
    }

    public static void onNewEvent(String eventName) {
        StatisticManager.onEvent(eventName, null);
    }

    /**
     * The message is sent as the "msg" parameter of the "app_error" event.
     */
    public static void reportError(Context context, String errorMessage) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", errorMessage);
        StatisticManager.onEvent("app_error", map);
    }
}
