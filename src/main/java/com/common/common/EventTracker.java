/*
 * Forwards events with the channels they should reach to StatisticManager; the form without params
 * sends null parameters.
 */
package com.common.common;

import com.common.common.statistic.StatisticManager;

import java.util.HashMap;

/**
 * 新事件统计入口（带统计渠道）
 */
public class EventTracker {

    public static void onNewEvent(String eventName, int[] channels) {
        StatisticManager.onEvent(eventName, null, channels);
    }

    public static void onNewEvent(String eventName, HashMap<String, Object> params, int[] channels) {
        StatisticManager.onEvent(eventName, params, channels);
    }
}
