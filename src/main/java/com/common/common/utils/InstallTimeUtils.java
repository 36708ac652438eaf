/*
 * Keeps a launch count in PreferenceStore and reads the package's first install time from the
 * package manager.
 */
package com.common.common.utils;

import android.content.Context;

public class InstallTimeUtils {

    private static final InstallTimeUtils instance = new InstallTimeUtils();

    public static InstallTimeUtils getInstance() {
        return instance;
    }

    /** Counts one launch; AppInitializer.init calls it once per start. */
    public void countLaunch(Context context) {
        // Reads the stored count and writes it plus one, e.g. 4 becomes 5. The count starts from
        // the default 0, so the first launch stores 1.
        PreferenceStore.getInstance().putInt(context, "sdk_launch_count", getInstallCount(context) + 1);
    }

    /** How many times the app has been launched. */
    public int getInstallCount(Context context) {
        return PreferenceStore.getInstance().getInt(context, "sdk_launch_count", 0);
    }

    public static long getFirstInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // A failed package lookup returns 0 instead of throwing.
            return 0L;
        }
    }
}
