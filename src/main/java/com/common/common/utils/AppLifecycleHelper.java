package com.common.common.utils;

import android.app.Application;

import com.common.common.statistic2.StatisticsUploader;

/** What the SDK does when the app goes to the background or exits. */
public class AppLifecycleHelper {

    public static void onAppBackground() {
        Logger.logDebug("COM-AppLifecycle", "app in background");
        StatisticsUploader.getInstance().onAppBackground();
    }

    /** Exit hooks: the pending statistics are sent before the process dies. */
    public static void onAppExit(Application app) {
        onAppBackground();
    }
}
