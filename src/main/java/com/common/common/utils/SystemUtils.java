/*
 * Small system queries: dp conversion, the channel and flag settings from AppConfig, the OS
 * version, the package and process names, and a process-wide offline switch.
 */
package com.common.common.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.common.common.AppConfig;

public class SystemUtils {

    /**
     * Volatile, so a change made on one thread is seen by reads on others without locking.
     */
    private static volatile boolean offlineMode = false;

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5, which rounds
        // to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The channel the app was built for (setting "channel"). */
    public static String getAppChannel(Context context) {
        return AppConfig.getString("channel", "");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Whether the app's settings switch the named flag on. */
    public static boolean hasAppFlag(Application app, String flag) {
        // The flag is on when AppConfig gives a non-zero int for it, or the text "true" in any
        // letter case.
        return AppConfig.getInt(flag, 0) != 0 || "true".equalsIgnoreCase(AppConfig.getString(flag, ""));
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static String getCurrentProcessName(Application app) {
        // The app argument is not read. Application.getProcessName is available from API 28.
        return Application.getProcessName();
    }
}
