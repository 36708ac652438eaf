package com.common.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.common.common.AppConfig;
import com.common.common.UserAppHelper;

/**
 * The app's identity for the servers: ids from its settings, version and package from the
 * package manager.
 */
public class AdChannelUtils {

    private static final AdChannelUtils instance = new AdChannelUtils();

    public static AdChannelUtils getInstance() {
        return instance;
    }

    public String getAppId() {
        return AppConfig.getString("app_id", "");
    }

    public String getDbtId() {
        return AppConfig.getString("dbt_id", "");
    }

    public String getAppLabel() {
        Context app = UserAppHelper.getApplication();
        // Empty until the application is available.
        return app == null ? "" : String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    /**
     * context is not read.
     */
    public static String getDbtId(Context context) {
        return instance.getDbtId();
    }

    /** The SDK's own id, else the app's. */
    public static String getSdkDbtId(Context context) {
        return AppConfig.getString("sdk_dbt_id", instance.getDbtId());
    }

    public static String getCompanyName() {
        return AppConfig.getString("company_name", "");
    }

    // Install attribution (id, campaign, site, media) comes from an attribution service that is
    // not part of this build: the device cannot give it here, so these are "".
    public static String getAfid(Context context) {
        return "";
    }

    public static String getCampaign(Context context) {
        return "";
    }

    public static String getSiteId(Context context) {
        return "";
    }

    public static String getMedia(Context context) {
        return "";
    }

    private static PackageInfo info(Context context) {
        try {
            // Any failure, including an unknown package, gives null, so the callers below return
            // "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionCode(Context context) {
        PackageInfo info = info(context);
        // getLongVersionCode needs API level 28 or later.
        return info == null ? "" : String.valueOf(info.getLongVersionCode());
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = info(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppPackageName(Context context) {
        // Unlike the methods above, this one throws on a null context.
        return context.getPackageName();
    }

    /** The store that installed the app, "" when unknown. */
    public static String getAppSourceName(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
