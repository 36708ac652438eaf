/*
 * Answers questions about the installed app: its current and first-run version names, a permission
 * check, a file's size and free storage. The first-run version is written to PreferenceStore on
 * the first call to getFirstInstallVersion and read back on later calls.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class InstallInfoHelper {

    private static final InstallInfoHelper instance = new InstallInfoHelper();

    public static InstallInfoHelper getInstance() {
        return instance;
    }

    /** The version installed now. */
    public String getInstallVersion(Context context) {
        return AdChannelUtils.getAppVersionName(context);
    }

    /** The version the app first ran with, kept in preferences from its first call. */
    public String getFirstInstallVersion(Context context) {
        String first = PreferenceStore.getInstance().getString(context, "sdk_first_install_version", "");
        // Empty means nothing is stored yet, so the running version is saved. After an update the
        // older stored value is kept, e.g. "1.0" stays while getInstallVersion returns "1.2".
        if (first.isEmpty()) {
            first = getInstallVersion(context);
            PreferenceStore.getInstance().putString(context, "sdk_first_install_version", first);
        }
        return first;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public int getFileSize(Context context, File file) {
        // A null or missing file gives 0.
        return file != null && file.exists() ? (int) file.length() : 0;
    }

    /** Free bytes on the app's storage. */
    public long getFreeSpace(Context context) {
        // A null context gives 0. Otherwise the result is the usable bytes of the volume holding
        // the app's files directory.
        return context == null ? 0L : context.getFilesDir().getUsableSpace();
    }
}
