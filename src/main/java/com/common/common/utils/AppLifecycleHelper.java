package com.common.common.utils;

import android.app.Application;

import app.callback.GameCallbackBridge;
import com.common.common.act.v2.ActivityTemplateManager;
import com.common.common.statistic2.StatisticsUploader;
import com.common.game.GameCommonCallback;

/** What the SDK does when the app goes to the background or exits. */
public class AppLifecycleHelper {

    public static void onAppBackground() {
        Logger.logDebug("COM-AppLifecycle", "app in background");
        // Statistics hear of every background, whether or not a game host is set.
        StatisticsUploader.getInstance().onAppBackground();
        if (gameListens()) {
            GameCallbackBridge.getInstance().onAppBackground();
        }
    }

    /** The app comes back from the background. */
    public static void onAppForeground() {
        Logger.logDebug("COM-AppLifecycle", "app in foreground");
        if (gameListens()) {
            GameCallbackBridge.getInstance().onAppForeground();
        }
    }

    /** The game hears of it once its host, which takes the callbacks, is set. */
    private static boolean gameListens() {
        // A null host fails instanceof, so nothing reaches the game before a host is set.
        return ActivityTemplateManager.getInstance().getHost() instanceof GameCommonCallback;
    }

    /** Exit hooks: the pending statistics are sent before the process dies. */
    public static void onAppExit(Application app) {
        // Exit runs the whole background path, so a game host also gets onAppBackground here.
        onAppBackground();
    }
}
