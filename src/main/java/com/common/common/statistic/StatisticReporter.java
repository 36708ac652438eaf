/*
 * Turns each request callback into one network_request event whose state field names the stage:
 * start, success, fail, code_fail or timeout. report fills only the fields a stage has and sends
 * the map through StatisticManager, so these events are dropped while statistics are disabled.
 * isReportEnabled and getReportTags only read the online parameters; the callbacks themselves do
 * not check them.
 */
package com.common.common.statistic;

import android.text.TextUtils;

import app.onlineconfig.RemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 网络请求统计：由请求拦截器回调，按在线参数的开关和标签列表，作为事件上报
 */
public class StatisticReporter {
    private static final String EVENT = "network_request";
    private static final StatisticReporter instance = new StatisticReporter();

    public static StatisticReporter getInstance() {
        return instance;
    }

    public boolean isReportEnabled() {
        return RemoteConfig.getBoolean("isReportNetworkRequest", false);
    }

    /** 在线参数 networkRequestReportTags：逗号分隔的 URL 标签，如 "remotecfg,userlogin" */
    public List<String> getReportTags() {
        List<String> tags = new ArrayList<>();
        // Parts are trimmed and blanks skipped: " remotecfg, ,userlogin" gives [remotecfg,
        // userlogin], and an unset parameter gives an empty list.
        for (String tag : RemoteConfig.getString("networkRequestReportTags", "").split(",")) {
            if (!TextUtils.isEmpty(tag.trim())) {
                tags.add(tag.trim());
            }
        }
        return tags;
    }

    public void onRequestStart(String url, String tag, String params) {
        // Time -1 keeps the time field out of a start event.
        report("start", url, tag, params, null, null, -1);
    }

    public void onRequestSuccess(String url, String tag, String params, int time) {
        report("success", url, tag, params, null, null, time);
    }

    public void onRequestFail(String url, String tag, String params, String errorCode, int time) {
        report("fail", url, tag, params, null, errorCode, time);
    }

    public void onRequestCodeFail(String url, String tag, String params, String returnParams, String errorCode, int time) {
        report("code_fail", url, tag, params, returnParams, errorCode, time);
    }

    public void onRequestTimeout(String url, String tag, String errorCode, int time) {
        report("timeout", url, tag, null, null, errorCode, time);
    }

    private void report(String state, String url, String tag, String params, String returnParams, String errorCode, int time) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("url", url);
        map.put("tag", tag);
        if (params != null) map.put("params", params);
        if (returnParams != null) map.put("return", returnParams);
        if (errorCode != null) map.put("code", errorCode);
        // A negative time is left out while zero is kept; null params, return and code are left
        // out the same way.
        if (time >= 0) map.put("time", time);
        StatisticManager.onEvent(EVENT, map, 1);
    }
}
