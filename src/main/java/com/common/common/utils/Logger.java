/*
 * Writes the SDK's log lines through android.util.Log. Info and warn lines always go out. The
 * debug variants all go through debug(), which drops them unless init has turned debug logging on.
 */
package com.common.common.utils;

import android.app.Application;
import android.util.Log;

import debug.DebugChecker;

/**
 * The SDK's log, over android.util.Log. Debug lines are written only while debug logging is on
 * (a debuggable app).
 */
public class Logger {

    /**
     * Stays false until init runs, so debug lines logged before then are dropped.
     */
    private static boolean debugEnabled = false;

    public static void init(Application application) {
        debugEnabled = DebugChecker.isDebuggable();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
