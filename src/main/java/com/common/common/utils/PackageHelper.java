/*
 * Acts on packages through the package manager. It launches an app or falls back to its store
 * page, clears this app's own cache, and turns a launcher component on or off. A package with no
 * launch intent is treated as not installed by the launch, store and enable actions.
 */
package com.common.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.common.common.UserAppHelper;

import java.io.File;

/** Actions on installed packages. */
public class PackageHelper {

    private static final PackageHelper instance = new PackageHelper();

    public static PackageHelper getInstance() {
        return instance;
    }

    /** Starts the package's launcher activity, if it is installed. */
    public void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets startActivity work when the context is not an activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Launches the package when installed, else opens its page in the app store. */
    public void runPackageAction(Context context, String packageName) {
        if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
            launchApp(context, packageName);
            return;
        }
        // The market scheme opens whichever store app handles it. With none installed,
        // startActivity throws, and the failure is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logWarn("COM-PackageHelper", "no store for " + packageName);
        }
    }

    /** Deletes the cached files of the app's own package (others' caches are not reachable). */
    public void clearPackageCache(String packageName) {
        Context app = UserAppHelper.getApplication();
        // Only the app's own package name matches. Any other name, or no application yet, does
        // nothing.
        if (app != null && app.getPackageName().equals(packageName)) {
            delete(app.getCacheDir(), false);
        }
    }

    /**
     * Deletes depth-first, so each directory is emptied before it is deleted. The root is passed
     * with self false, so the cache directory itself remains.
     */
    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, true);
        }
        if (self) file.delete();
    }

    /** Enables or disables the package's launcher component. */
    public void setPackageEnabled(Context context, String packageName, boolean enabled) {
        // A package with no launch intent or component is left unchanged. DONT_KILL_APP keeps the
        // app's process running while the state changes.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        ComponentName component = intent == null ? null : intent.getComponent();
        if (component != null) {
            context.getPackageManager().setComponentEnabledSetting(component,
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
