/*
 * Central singleton for application state plus many static forwarding helpers. initialize stores
 * the Application, which many static helpers reach through getApplication to read or write
 * preferences. It also sets up logging, request encryption and a network interceptor that feeds
 * request outcomes to statistics. A launch-task registry tracks named startup tasks, and the
 * completion of non-repeating tasks is persisted in preferences across launches. Static flags
 * record whether the app has started, whether config is ready and whether it is exiting. exitApp
 * raises the exiting flag, which isAppExiting and saveAppInfo read, before killing the app's
 * processes.
 */
package com.common.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.onlineconfig.RemoteConfig;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.net.NetworkHelper;
import com.common.common.statistic.StatisticManager;
import com.common.common.statistic.StatisticReporter;
import com.common.common.utils.ActivityStack;
import com.common.common.utils.AdChannelUtils;
import com.common.common.utils.AdConfig;
import com.common.common.utils.AppInfoCache;
import com.common.common.utils.AppLifecycleHelper;
import com.common.common.utils.ChannelHelper;
import com.common.common.utils.DataReporter;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.FileUriHelper;
import com.common.common.utils.InstallInfoHelper;
import com.common.common.utils.LoginTypeConverter;
import com.common.common.utils.Logger;
import com.common.common.utils.PackageHelper;
import com.common.common.utils.PreferenceStore;
import com.common.common.utils.SystemUtils;
import com.common.common.utils.ThreadPoolHelper;

import debug.DebugChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {

    /**
     * Holds the class name of the last non-null activity passed to setCurrentActivity; empty until
     * then.
     */
    public static String currentActivityName = "";

    public static String launchMode;

    /**
     * Set by exitApp and cleared by resetAppExiting; isAppExiting reports it only once an
     * Application has been stored.
     */
    protected static boolean appExiting = false;
    /**
     * volatile is what makes the double-checked locking in getInstance sound, so no thread sees a
     * partly constructed instance.
     */
    private static volatile UserAppHelper instance;

    private Application application = null;
    private boolean enabled = true;
    private boolean inBackground = false;
    /**
     * Maps each launch task name to whether it is done; registerLaunchTask and onLaunchTaskDone
     * fill it, and isAllTasksCompleted reads it. As a HashMap, its iteration order is unspecified.
     */
    private Map<String, Boolean> launchTasks = new HashMap<>();
    @Deprecated
    public static String getDeviceId(boolean requireNetwork) {
        return DevicesUtils.getDeviceId(requireNetwork);
    }

    /**
     * Raised by markConfigReady; nothing in this class lowers it again.
     */
    private static boolean configReady = false;

    protected Context context = null;

    @Deprecated
    public static String getAppChannel(Context context) {
        return SystemUtils.getAppChannel(context);
    }

    /**
     * The unlocked first check skips locking once the instance exists, and the second check inside
     * the lock stops two threads that both saw null from creating two instances.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null)
                    instance = new UserAppHelper();
            }
        }
        return instance;
    }

    public static boolean isConfigReady() {
        return configReady;
    }

    public static void markConfigReady() {
        configReady = true;
    }

    @Deprecated
    public static String getDeviceModel(Context context) {
        return DevicesUtils.getDeviceModel(context);
    }

    public static int getCertificationStatus() {
        // Goes through getIntPref and so through getApplication; -2 is returned when nothing has
        // been stored under this key.
        return getIntPref("DBTCertificationInfo", -2);
    }

    public static void setCertificationStatus(int status) {
        setIntPref("DBTCertificationInfo", status);
    }

    public static boolean isTestMode() {
        return AppChannelConfig.testMode;
    }

    /**
     * Level 1 returns the stored "COM-game-debug" value as is, which may be any int. Level 2 gives
     * 1 when DebugChecker.isDebuggable() is true. Level 3 gives 1 only when the stored value is
     * exactly 1 and isDebuggable() is true. Any other level gives 0. Example: with 1 stored and
     * isDebuggable() false, level 1 gives 1 and levels 2 and 3 give 0.
     */
    public static int checkDebugLevel(int debugLevel) {
        int result = 0;
        if (debugLevel == 1) {
            result = getIntPref("COM-game-debug", 0);
        } else if (debugLevel == 2) {
            result = DebugChecker.isDebuggable() ? 1 : 0;
        } else if (debugLevel == 3 && getIntPref("COM-game-debug", 0) == 1 && DebugChecker.isDebuggable()) {
            result = 1;
        }
        Logger.info("COM-UserAppHelper", "getAppDebugStatic---debugLevel:" + debugLevel + ",result:" + result);
        return result;
    }

    public static void setDebugLevel(int debugLevel) {
        Logger.info("COM-UserAppHelper", "setAppDebugStatic---debug:" + debugLevel);
        // Writes the key that checkDebugLevel reads for levels 1 and 3. Storing 2, for example,
        // makes level 1 report 2 while level 3 stays 0.
        setIntPref("COM-game-debug", debugLevel);
    }

    @Deprecated
    public static Map<String, Object> getAppInfoMap(String key) {
        return AppInfoCache.getInstance().getAppInfoMap(key);
    }

    @Deprecated
    public static void setAppInfoKey(String appInfoKey) {
        AppInfoCache.getInstance().setAppInfoKey(appInfoKey);
    }

    @Deprecated
    public static String getDeviceMac() {
        return DevicesUtils.getDeviceMac();
    }

    @Deprecated
    public static boolean hasPermission(Context context, String permission) {
        return InstallInfoHelper.getInstance().hasPermission(context, permission);
    }

    @Deprecated
    public static String getChannelId(Context context) {
        return ChannelHelper.getInstance().getChannelId(context);
    }

    public static String getAppTypeName() {
        // Reads AppChannelConfig.appType on each call, so a later setAppType changes this result
        // and the routing in UserAppEnv.
        return AppChannelConfig.appType.name;
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return FileUriHelper.getFileUri(context, file);
    }

    @Deprecated
    public static int getFileSize(Context context, File file) {
        return InstallInfoHelper.getInstance().getFileSize(context, file);
    }

    /**
     * 杀死APP所有进程
     */
    public static void killAppProcesses(Context context) {
        // A null context does nothing, and any exception while querying or killing is printed and
        // swallowed, so callers never see a failure.
        if (context != null) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                        .getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = null;
                // A null or empty process list leaves the iterator null, so nothing is killed.
                if (processes != null && !processes.isEmpty()) {
                    iterator = processes.iterator();
                }
                if (iterator != null) {
                    List<Integer> pIDs = new ArrayList<>();
                    String packageName = context.getPackageName();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                        // Only processes whose name equals the package name exactly are collected;
                        // a process whose name adds a suffix after the package name does not
                        // match.
                        if (appProcess.processName.equals(packageName)) {
                            pIDs.add(appProcess.pid);
                        }
                    }
                    // Pids are gathered first and killed afterwards; if the calling process is in
                    // the list, killing it ends this method at that point.
                    for (int pID : pIDs) {
                        if (pID != 0) {
                            Logger.info("COM-BaseActivity", "killProcess：" + pID);
                            android.os.Process.killProcess(pID);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when the task is not already marked true, so a repeated call is ignored, log
     * included. A name that was never registered is added as done. Non-repeating tasks are also
     * persisted under "dbt_launcher_task_" plus the name, and registerLaunchTask reads that key on
     * later launches.
     */
    public void onLaunchTaskDone(String taskName, boolean isRepeat) {
        if (!launchTasks.containsKey(taskName) || !launchTasks.get(taskName)) {
            launchTasks.put(taskName, true);

            if (!isRepeat) {
                PreferenceStore.getInstance().putBoolean(getApplication(), "dbt_launcher_task_" + taskName, true);
            }

            logInfo("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + isRepeat + ")");
        }
    }

    @Deprecated
    public static List<Activity> getActivityStack() {
        return ActivityStack.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static void logInfoMessage(String message) {
        Logger.info("COM-UserAppHelper", message);
    }

    @Deprecated
    public static void logDebugMessage(String message) {
        Logger.debug("COM-UserAppHelper", message);
    }

    @Deprecated
    public static long getFreeSpace() {
        return InstallInfoHelper.getInstance().getFreeSpace(getApplication());
    }

    @Deprecated
    public static boolean hasForegroundActivity() {
        return ActivityStack.getInstance(getApplication()).hasForegroundActivity();
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityStack.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static void logInfo(String logKey, String logValue) {
        Logger.info(logKey, logValue);
    }

    public static String getAppLabel() {
        return AdChannelUtils.getInstance().getAppLabel();
    }

    @Deprecated
    public static String getCachedAppInfo() {
        return AppInfoCache.getInstance().getCachedAppInfo();
    }

    /**
     * Returns null until initialize has stored an Application; the preference helpers below pass
     * this value straight to PreferenceStore.
     */
    public static Application getApplication() {
        return UserAppHelper.getInstance().application;
    }

    @Deprecated
    public static boolean getBooleanPref(String key, boolean defValue) {
        return PreferenceStore.getInstance().getBoolean(UserAppHelper.getApplication(), key, defValue);
    }

    @Deprecated
    public static String getAndroidId() {
        return DevicesUtils.getAndroidId();
    }

    @Deprecated
    public static String getDeviceImsi() {
        return DevicesUtils.getDeviceImsi();
    }

    @Deprecated
    public static String getDeviceUuid() {
        return DevicesUtils.getDeviceUuid();
    }

    @Deprecated
    public static String getRomVersion() {
        return AdConfig.getInstance().getRomVersion();
    }

    @Deprecated
    public static String getRomName() {
        return AdConfig.getInstance().getRomName();
    }

    @Deprecated
    public static String getRomBrand() {
        return AdConfig.getInstance().getRomName();
    }

    @Deprecated
    public static String getAppVersionCode() {
        return AdChannelUtils.getAppVersionCode(getApplication());
    }

    @Deprecated
    public static String getAppPackageName() {
        return AdChannelUtils.getAppPackageName(getApplication());
    }

    @Deprecated
    public static boolean isDebugLogEnabled() {
        return Logger.isDebugEnabled();
    }

    @Deprecated
    public static String getDeviceOs() {
        return DevicesUtils.getDeviceOs();
    }

    @Deprecated
    public static String getAppVersionName() {
        return AdChannelUtils.getAppVersionName(getApplication());
    }

    @Deprecated
    public static int getIntPref(String key, int defValue) {
        return PreferenceStore.getInstance().getInt(UserAppHelper.getApplication(), key, defValue);
    }

    @Deprecated
    public static String getDeviceAbi() {
        return DevicesUtils.getDeviceAbi();
    }

    @Deprecated
    public static boolean isEmulator() {
        return DevicesUtils.isEmulator();
    }

    @Deprecated
    public static void launchApp(Context context, String packageName) {
        PackageHelper.getInstance().launchApp(context, packageName);
    }

    @Deprecated
    public static void runPackageAction(Context context, String packageName) {
        PackageHelper.getInstance().runPackageAction(context, packageName);
    }

    @Deprecated
    public static void setOfflineMode(boolean offlineMode) {
        SystemUtils.setOfflineMode(offlineMode);
    }

    @Deprecated
    public static void clearPackageCache(String packageName) {
        PackageHelper.getInstance().clearPackageCache(packageName);
    }

    @Deprecated
    public static void logDebug(String logKey, String logValue) {
        Logger.debug(logKey, logValue);
    }

    @Deprecated
    public static void setIntPref(String key, int val) {
        PreferenceStore.getInstance().putInt(UserAppHelper.getApplication(), key, val);
    }

    @Deprecated
    public static String getDeviceRegion(Context context) {
        return DevicesUtils.getDeviceRegion(context);
    }

    @Deprecated
    public static String getOsVersion() {
        return SystemUtils.getOsVersion();
    }

    @Deprecated
    public static void recordEvent(Context context, String tag, String dataVal) {
        DataReporter.getInstance().record(context, tag, dataVal);
    }

    @Deprecated
    public boolean hasAppFlag(String flag) {
        return SystemUtils.hasAppFlag(getApplication(), flag);
    }

    @Deprecated
    public static void setStringPref(String key, String value) {
        PreferenceStore.getInstance().putString(UserAppHelper.getApplication(), key, value);
    }

    @Deprecated
    public static String getDeviceManufacturer() {
        return DevicesUtils.getDeviceManufacturer();
    }

    @Deprecated
    public static void setBooleanPref(String key, boolean val) {
        PreferenceStore.getInstance().putBoolean(UserAppHelper.getApplication(), key, val);
    }

    @Deprecated
    public static String getStringPref(String key, String defValue) {
        return PreferenceStore.getInstance().getString(getApplication(), key, defValue);
    }

    public static String getDeviceImei(Context context) {
        return DevicesUtils.getDeviceImei(context);
    }

    public static void setAppType(AppType appType) {
        AppChannelConfig.appType = appType;
    }

    @Deprecated
    public static void setPackageEnabled(Context context, String packageName, boolean enabled) {
        PackageHelper.getInstance().setPackageEnabled(context, packageName, enabled);
    }

    @Deprecated
    public static String getFileProviderAuthority(Context context) {
        return FileUriHelper.getFileProviderAuthority(context);
    }

    @Deprecated
    public static String getCurrentProcessName() {
        return SystemUtils.getCurrentProcessName(getApplication());
    }

    @Deprecated
    public static void reportError(String errorMessage) {
        EventReporter.reportError(getApplication(), errorMessage);
    }

    @Deprecated
    public static ExecutorService getThreadPool() {
        return ThreadPoolHelper.getInstance(getAppTypeName()).getExecutor();
    }

    @Deprecated
    public static void cacheIntent(Intent intent) {
        AppInfoCache.getInstance().cacheIntent(intent);
    }

    @Deprecated
    public static String getAppSourceName() {
        return AdChannelUtils.getAppSourceName(getApplication());
    }

    @Deprecated
    public static void setStatisticEnabled(boolean enabled) {
        StatisticManager.setEnabled(enabled);
    }

    /**
     * True only when the ROM name from AdConfig contains the lowercase vendor string checked here
     * and the remote "HWAds" flag is true, with false passed as its fallback. The contains check
     * is case-sensitive.
     */
    public static boolean isHuaweiAdsEnabled() {
        String rom = AdConfig.getInstance().getRomName();
        if (rom.contains("huawei")) {
            return RemoteConfig.getBoolean("HWAds", false);
        }
        return false;
    }

    public static boolean isAppExiting() {
        // With no Application stored the app counts as exiting, so saveAppInfo does nothing before
        // initialize.
        if (UserAppHelper.getApplication() == null)
            return true;

        return UserAppHelper.appExiting;
    }

    protected boolean ready;

    /**
     * Guards restoreAppInfo so that AppInfoCache.restore runs at most once per instance.
     */
    protected boolean restored = false;

    private List<LaunchTaskCallback> listeners;

    /**
     * Static, so the "app started" log in attachContext fires once per process, even across
     * repeated calls.
     */
    protected static boolean appStarted = false;

    /**
     * 初始化代码
     */
    public void initialize(Application application) {
        // Stored first so that any getApplication call made by the steps below, or later by the
        // interceptor, sees it rather than null.
        this.application = application;
        Logger.init(application);

        AdConfig.getInstance().init(this.application);

        router.AppInitializer.init();

        // Runs before the interceptor is registered, so any encryption data is set by the time
        // initialize returns.
        initApisixEncryption();

        // The interceptor routes request lifecycle events into StatisticReporter, keyed by the tag
        // NetworkHelper derives from each URL.
        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isRequestOnIntercept(String url) {
                boolean isStatisticOn = StatisticReporter.getInstance().isReportEnabled();
                if (!isStatisticOn) {
                    return false;
                }
                String urlTag = NetworkHelper.getInstance().getUrlTag(url);
                List<String> tags = StatisticReporter.getInstance().getReportTags();
                if (urlTag != null && urlTag.equals("remotecfg")) {
                    Logger.info("COM-UserAppHelper", "CONFIG URL = " + url);
                    if (url.contains("appUpgrade")) {
                        return false;
                    }
                }
                return urlTag != null && tags.contains(urlTag);
            }

            @Override
            public void networkOnCodeFail(final String url, final String params, final String returnParams, final String errorCode, final int time) {
                String tag = NetworkHelper.getInstance().getUrlTag(url);
                // A null or empty tag becomes "", so StatisticReporter always gets a non-null tag;
                // the other callbacks below do the same.
                final String fTag = TextUtils.isEmpty(tag) ? "" : tag;
                StatisticReporter.getInstance().onRequestCodeFail(url, fTag, params, returnParams, errorCode, time);
            }

            @Override
            public void networkOnFail(final String url, final String params, final String errorCode, final int time) {
                String tag = NetworkHelper.getInstance().getUrlTag(url);
                final String fTag = TextUtils.isEmpty(tag) ? "" : tag;
                StatisticReporter.getInstance().onRequestFail(url, fTag, params, errorCode, time);
            }

            @Override
            public void networkOnStart(final String url, String params) {
                String tag = NetworkHelper.getInstance().getUrlTag(url);
                final String fTag = TextUtils.isEmpty(tag) ? "" : tag;
                StatisticReporter.getInstance().onRequestStart(url, fTag, params);
            }

            @Override
            public void networkOnSuccess(final String url, String params, int time) {
                String tag = NetworkHelper.getInstance().getUrlTag(url);
                final String fTag = TextUtils.isEmpty(tag) ? "" : tag;
                StatisticReporter.getInstance().onRequestSuccess(url, fTag, params, time);
            }

            @Override
            public void networkOnTimeoutFail(final String url, final String params, final String errorCode, final int time) {
                String tag = NetworkHelper.getInstance().getUrlTag(url);
                final String fTag = TextUtils.isEmpty(tag) ? "" : tag;
                StatisticReporter.getInstance().onRequestTimeout(url, fTag, errorCode, time);
            }

            @Override
            public boolean isNetworkReachable() {
                // Always reports the network as reachable; no connectivity check is made here.
                return true;
            }
        });
    }

    private void initApisixEncryption() {
        // The switch comes from EventReporter's online config, but the credentials come from
        // RemoteConfig, each with an empty-string fallback.
        String switchValue = EventReporter.getOnlineConfigParams("enable_apisix_encrypt");
        // 1 is the fallback handed to the converter, and only a result of exactly 1 enables
        // encryption; for example "0" or "2" leave VolleySingleton without encryption data.
        int encryptSwitch = LoginTypeConverter.toInt(switchValue, 1);
        boolean enableApisixEncrypt = encryptSwitch == 1;
        if (enableApisixEncrypt) {
            String token = RemoteConfig.getString("APISIX_APPID", "");
            String key = RemoteConfig.getString("APISIX_KEY", "");
            String publicKey = RemoteConfig.getString("APISIX_PUBLIC_KEY", "");
            String baseHost = NetworkHelper.getInstance().getBaseHost();
            VolleySingleton.initEncryptionData(token, key, publicKey, baseHost);
        }
    }

    public interface LaunchTaskCallback {
        void execute();
    }

    /**
     * 附加Context到该帮助类中。
     */
    public void attachContext(Context context) {
        if (!appStarted) {
            logInfoMessage("app started...");
            appStarted = true;
        }
        // Each call replaces any previously attached context.
        this.context = context;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public void clearAppInfo() {
        AppInfoCache.getInstance().clear(getApplication());
    }

    /**
     * An empty registry counts as complete. Otherwise the scan stops at the first entry that is
     * null or false and logs only that task; because the map is a HashMap, which unfinished task
     * gets logged is not fixed.
     */
    public boolean isAllTasksCompleted() {
        if (launchTasks.size() == 0) {
            logInfo("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }

        for (Map.Entry<String, Boolean> entry : launchTasks.entrySet()) {
            if (entry.getValue() == null || !entry.getValue()) {
                if (entry.getKey() != null) {
                    logInfo("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }

        return true;

    }

    public void resetAppExiting() {
        // Clears only the static flag, so saveAppInfo works again provided an Application is
        // stored.
        appExiting = false;
    }

    public void restoreAppInfo() {
        // restored is set only after restore returns, so if restore throws, the flag stays false
        // and a later call retries.
        if (!restored) {
            AppInfoCache.getInstance().restore(getApplication());
            restored = true;
            logInfoMessage("还原应用信息了");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCurrentActivity(Activity activity) {
        // A null activity leaves the previous name in place.
        if (activity != null) {
            UserAppHelper.currentActivityName = activity.getClass().getName();
        }
    }

    public void notifyListeners() {
        // Non-null callbacks run synchronously on the calling thread in list order, and a callback
        // that throws stops the rest.
        if (listeners != null) {
            for (LaunchTaskCallback l : listeners) {
                if (l != null) {
                    l.execute();
                }
            }
        }
    }

    public boolean isRestored() {
        return restored;
    }

    public void saveAppInfo() {
        // Skipped while exiting and before initialize, because isAppExiting is true in both cases.
        if (!UserAppHelper.isAppExiting()) {
            AppInfoCache.getInstance().save(UserAppHelper.getApplication());
            logInfoMessage("保存应用信息了");
        }
    }

    /**
     * Repeating tasks always start incomplete. A non-repeating task starts with the completion
     * persisted by an earlier onLaunchTaskDone, so a task finished on a previous launch registers
     * as done at once. Registering a name again overwrites its state, so a finished repeating task
     * becomes incomplete.
     */
    public void registerLaunchTask(String taskName, boolean isRepeat) {
        boolean complete = false;
        if (!isRepeat) {
            complete = PreferenceStore.getInstance().getBoolean(getApplication(), "dbt_launcher_task_" + taskName, false);
        }
        launchTasks.put(taskName, complete);
        logInfo("COM-UserAppHelper", "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + isRepeat + ",是否完成:" + complete + ")");
    }

    public Context getContext() {
        return context;
    }

    /**
     * First app info is cleared, then close events and lifecycle exit are sent while the process
     * still runs. Then appExiting is raised so saveAppInfo stays idle, and the matching processes
     * are killed. If the current process is among them, killProcess ends it and System.exit is not
     * reached; otherwise System.exit(0) terminates it.
     */
    public void exitApp() {
        logInfoMessage("app exit..");
        UserAppHelper.getInstance().clearAppInfo();
        EventReporter.onEvent("app", "app_close");
        EventReporter.onNewEvent("app_close");
        AppLifecycleHelper.onAppExit(getApplication());
        appExiting = true;
        killAppProcesses(getApplication());
        System.exit(0);
    }
}
