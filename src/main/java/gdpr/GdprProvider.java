/*
 * Implements the app's GDPR provider: it decides whether consent is needed, shows a chain of
 * consent dialogs and reports the user's choice to a delegate. When the remote "use_ump_gdpr"
 * switch is nonzero and the manifest has an AdMob app id, most calls go to UmpHelper; otherwise
 * state comes from GDPRHelper and GdprStateManager. The task and callback classes in this package
 * reach this provider's private fields through its static accessors, sharing delegate,
 * launcherDelegate, gdprState, requestType and showingDialog. Dialog methods cast the given
 * Context to Activity and post their work with runOnUiThread.
 */
package gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.onlineconfig.RemoteConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.statistic.StatisticManager;
import com.common.common.utils.Logger;
import com.common.common.utils.LoginTypeConverter;
import com.common.game.GameSdkBridge;
import com.common.route.privacy.GDPRDelegate;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.GDPRHelper;
import com.google.ads.consent.UmpHelper;

import dialog.DialogTheme;
import dialog.GdprDialog;
import dialog.GdprStyle2Dialog;

import gdprstate.ConsentUpdateListener;
import gdprstate.GdprStateManager;

import com.common.common.agreement.AgreementHelper;

import web.WebViewHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GdprProvider implements GDPRProvider {
    /**
     * Delegate for the in-app flow, set by showGDPRInApp; PolicyListCallback calls it with
     * gdprState as the first argument.
     */
    private NewGDPRDelegate delegate;
    /**
     * Tag sent with every tracked event, either "FROM_LAUNCHER" or "FROM_APP_INNER"; it stays null
     * until one of the show methods sets it.
     */
    private String requestType;
    /**
     * Parsed "GDPR_Control" remote config; it stays null when that config is missing or malformed,
     * and every reader checks for null.
     */
    private ControlConfig controlConfig;
    /**
     * Delegate for the launcher flow. It is assigned at the end of the non-UMP path of
     * showGDPRInLauncher, and the dialog callbacks call it when the user confirms.
     */
    private NewGDPRDelegate launcherDelegate;
    /**
     * Weak reference, so the provider does not keep a Context alive. getAppContext refills it from
     * the Application only when the reference itself is null, not when its referent has been
     * cleared.
     */
    private WeakReference<Context> contextRef;
    /**
     * A value of -1 means the UMP switch has not been read yet; isUseUmp loads it once, together
     * with appIdMetaFound, and caches both.
     */
    private int umpSwitch = -1;
    private boolean appIdMetaFound = true;
    /**
     * Caller-supplied state from showGDPRInApp, echoed back as the first argument to the in-app
     * delegate.
     */
    private int gdprState = 0;
    /**
     * Set when a consent or style-2 dialog is requested and cleared by a confirming button;
     * isShowingGDPRDialog reports it.
     */
    private boolean showingDialog = false;

    /**
     * Asks ConsentInformation whether the publisher id is in the EEA and maps the answer onto
     * gdprDelegate codes: 0 for a failure or a null or finishing Activity, 1 outside the EEA, and
     * 2 inside it. The Context must be an Activity, or the cast throws.
     */
    private void requestConsentInfo(Context context, GDPRDelegate gdprDelegate) {
        final Activity activity = (Activity) context;
        // For an id of the form "ca-app-pub-123~456", extractPublisherId returns "pub-123".
        String[] publisherIds = {extractPublisherId("ca-app-pub-0000000000000000~0000000000")};
        ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentUpdateListener() {
            @Override
            public void onFailed(String message) {
                if (gdprDelegate != null) {
                    gdprDelegate.onComplete(0, message);
                }
            }

            @Override
            public void onUpdated(boolean inEea) {
                Logger.log("GDPRProvider", "初始GDPR成功，是否为欧盟地区:" + inEea);
                // The Activity is checked before deciding, because the dialogs that follow code 2
                // are shown on it.
                if (activity != null && !activity.isFinishing()) {
                    if (!inEea) {
                        if (gdprDelegate != null) {
                            gdprDelegate.onComplete(1, "非欧盟地区");
                        }
                        return;
                    }
                    gdprDelegate.onComplete(2, "");
                    return;
                }
                if (gdprDelegate != null) {
                    gdprDelegate.onComplete(0, "Activity 为空");
                }
            }
        });
    }

    // Checks whether the manifest declares an AdMob application id
    private boolean hasAdsAppId(Context context) {
        // A null context counts as having the id, so it does not by itself switch UMP off in
        // isUseUmp.
        if (context == null) {
            return true;
        }
        String metaValue = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle metaData = applicationInfo.metaData;
                if (metaData != null) {
                    metaValue = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
                }
            }
        } catch (Exception ignored) {}
        // A missing key, which makes getString return null, and an empty value both count as
        // absent.
        return !TextUtils.isEmpty(metaValue);
    }

    /**
     * The package's task and callback classes use static helpers like this one to reach private
     * members of a given provider.
     */
    public static void showConsentDialogFor(GdprProvider provider, Context context) {
        provider.showConsentDialog(context);
    }

    public static int getGdprState(GdprProvider provider) {
        return provider.gdprState;
    }

    public static void showStyle2DialogFor(GdprProvider provider, Context context) {
        provider.showStyle2Dialog(context);
    }

    public static void openPrivacyPolicyFor(GdprProvider provider, Context context) {
        provider.gotoPrivacyPolicy(context);
    }

    // Takes the "pub-..." part between "pub" and "~" of an app id
    private static String extractPublisherId(String s) {
        int startIndex = s.indexOf("pub");
        int endIndex = s.indexOf("~");
        // The result is empty when "~" is absent or comes before "pub". For example, in
        // "ca-app-pub-123~456" the indices are 7 and 14, giving "pub-123".
        if (startIndex < endIndex) {
            return s.substring(startIndex, endIndex);
        }
        return "";
    }

    /**
     * The context must be an Activity for this cast.
     */
    private void gotoPrivacyPolicy(Context context) {
        AgreementHelper.gotoPrivacyPolicyStatic((Activity) context);
    }

    /**
     * Opens policyUrl in a web view titled with companyName, and skips the call when the Activity
     * is null or finishing.
     */
    public static void openPolicyLink(Activity activity, String companyName, String policyUrl, String link) {
        if (activity != null && !activity.isFinishing()) {
            WebViewHelper.openUrl(activity, policyUrl, companyName);
        }
    }

    public static NewGDPRDelegate getPendingDelegate(GdprProvider provider) {
        return provider.delegate;
    }

    /**
     * Posts a PolicyListTask to the UI thread. checkEea is true for the in-app flow, where the
     * dialog starts from the current permissions, and false when the list is reached from the
     * simple dialog in the launcher flow.
     */
    private void showPolicyList(Context context, String title, boolean checkEea) {
        ((Activity) context).runOnUiThread(new PolicyListTask(this, checkEea, context, title));
    }

    /**
     * Style-2 launcher dialog. It sets showingDialog before posting, and only button 1 has any
     * effect: it grants both permissions, saves the launcher flag, reports 12 to the launcher
     * delegate and logs a page "4" confirmation.
     */
    private void showStyle2Dialog(Context context) {
        showingDialog = true;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new GdprStyle2Dialog(context, new GdprDialog.OnButtonClickListener() {
                    @Override
                    public boolean onClick(int dialogId, int buttonId) {
                        if (buttonId == 1) {
                            GdprStateManager.getInstance().setAllowCollectData(GdprProvider.this.getAppContext(), true);
                            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProvider.this.getAppContext(), true);
                            Logger.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            GdprProvider.this.showingDialog = false;
                            GDPRHelper.getInstance().saveLauncherActShowFlag(context);
                            if (GdprProvider.this.launcherDelegate != null) {
                                GdprProvider.this.launcherDelegate.onComplete(0, 12, null);
                            }
                            GdprProvider.this.trackEvent("4", "confirmation", "TYPE_ALLOW_BOTH");
                        }
                        return true;
                    }

                    @Override
                    public void onCancel() {}
                }).show();
                // The page "4" show event is logged right after show() returns, still on the UI
                // thread.
                GdprProvider.this.trackEvent("4", "show", null);
            }
        });
    }

    public static void showPolicyListFor(GdprProvider provider, Context context, String title, boolean checkEea) {
        provider.showPolicyList(context, title, checkEea);
    }

    public static void loadControlConfigFor(GdprProvider provider) {
        provider.loadControlConfig();
    }

    public static void showSimpleDialogFor(GdprProvider provider, Context context) {
        provider.showSimpleDialog(context);
    }

    public static Context getAppContextOf(GdprProvider provider) {
        return provider.getAppContext();
    }

    /**
     * Returns the referent of any existing reference, which is null if it has been collected;
     * otherwise it caches and returns the Application's context. init replaces this reference with
     * whatever Context it is given.
     */
    private Context getAppContext() {
        WeakReference<Context> ref = contextRef;
        if (ref != null) {
            return ref.get();
        }
        contextRef = new WeakReference<>(UserAppHelper.getApplication().getApplicationContext());
        return contextRef.get();
    }

    public static NewGDPRDelegate getLauncherDelegate(GdprProvider provider) {
        return provider.launcherDelegate;
    }

    /**
     * Posts SimpleDialogTask without touching showingDialog. In this package it is reached from
     * the consent and policy-list callbacks.
     */
    private void showSimpleDialog(Context context) {
        ((Activity) context).runOnUiThread(new SimpleDialogTask(this, context));
    }

    /**
     * showingDialog is set before posting, so isShowingGDPRDialog already reports true while the
     * dialog is still queued on the UI thread.
     */
    private void showConsentDialog(Context context) {
        showingDialog = true;
        ((Activity) context).runOnUiThread(new ConsentDialogTask(this, context));
    }

    /**
     * Uses the remote colour only when it is "#" followed by exactly 6 or 3 hex digits, such as
     * "#1A2B3C" or "#abc"; values like "1A2B3C" or "#12345" fall back to the default. With no
     * config, the default is returned without logging.
     */
    private String resolveThemeColor() {
        ControlConfig config = controlConfig;
        if (config != null) {
            String color = config.themeColor;
            if (!TextUtils.isEmpty(color) && color.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})$")) {
                Logger.log("GDPRProvider", "【GDPR_Control】color颜色生效，使用在线主题颜色 " + color);
                return color;
            }
            Logger.log("GDPRProvider", "【GDPR_Control】【bad】color颜色值格式有问题， 有问题的颜色 " + color);
        }
        return "#4159EB";
    }

    public static boolean setShowingDialog(GdprProvider provider, boolean showing) {
        provider.showingDialog = showing;
        return showing;
    }

    // Remote config format: switch_page_privacy_color
    private void loadControlConfig() {
        // Loads at most once per provider: after a successful parse later calls return at once,
        // while a missing or malformed config is read again on each call.
        if (controlConfig != null) {
            return;
        }
        String controlStr = LoginTypeConverter.asString(RemoteConfig.getConfig("GDPR_Control"), null);
        Logger.log("GDPRProvider", "【GDPR_Control】【RemoteConfig】" + controlStr);
        if (!TextUtils.isEmpty(controlStr)) {
            // For example, "1_2_0_#abc" gives switchFlag "1", pageStyle "2", privacyPageFlag "0"
            // and themeColor "#abc". A field that contains "_" or is missing changes the count,
            // and the whole config is rejected.
            String[] fields = controlStr.split("_");
            if (fields.length == 4) {
                this.controlConfig = new ControlConfig(fields[0], fields[1], fields[2], fields[3]);
                // The resolved colour goes into the shared static DialogTheme.themeColor, so it
                // applies to dialogs built after this point.
                DialogTheme.themeColor = resolveThemeColor();
            } else {
                Logger.log("GDPRProvider", "【bad】【GDPR_Control】wrong format.");
            }
        } else {
            Logger.log("GDPRProvider", "【NO】【GDPR_Control】 config.");
        }
    }

    public static ControlConfig getControlConfig(GdprProvider provider) {
        return provider.controlConfig;
    }

    /**
     * Sends a "new_gdpr_dialog" statistic. page names the dialog: "1" consent, "2" simple, "3"
     * policy list, "4" style 2. type and agreeResult are added only when non-null, while
     * requestType is always put, even when null.
     */
    public void trackEvent(String page, String type, String agreeResult) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("requestType", requestType);
        if (type != null) {
            map.put("type", type);
        }
        if (agreeResult != null) {
            map.put("agreeResult", agreeResult);
        }
        StatisticManager.onEvent("new_gdpr_dialog", map, 1);
    }

    @Override
    public boolean canCollectDataInEEA(Context context) {
        Logger.log("GDPRProvider", "call canCollectDataInEEA method ");
        if (isUseUmp()) {
            return true;
        }
        if (locationInEeaOrUnknown()) {
            int stateCode = getGDPRStateCode(context);
            boolean blocked = stateCode == 0 || stateCode == 2 || stateCode == 3;
            if (blocked) {
                Logger.log("GDPRProvider", "不可进行数据收集初始化");
            }
            return !blocked;
        }
        return true;
    }

    @Override
    public boolean canUsePrivacyDataInEEA(Context context) {
        Logger.log("GDPRProvider", "call canUsePrivacyDataInEEA method ");
        if (isUseUmp()) {
            return true;
        }
        if (locationInEeaOrUnknown()) {
            return GDPRHelper.getInstance().needInitSDK(context);
        }
        return true;
    }

    @Override
    public int getGDPRStateCode(Context context) {
        Logger.log("GDPRProvider", "call getGDPRStateCode method ");
        if (isUseUmp()) {
            return -1;
        }
        return GdprStateManager.getInstance().getStateCode(context);
    }

    @Override
    public void init(Context context) {
        contextRef = new WeakReference<>(context);
        Logger.log("GDPRProvider", "call init method");
    }

    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        Logger.log("GDPRProvider", "call isAllowShowPersonalAds method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().getUserConsent(context);
        }
        return GDPRHelper.getInstance().isAllowShowPersonalAds(context);
    }

    @Override
    public boolean isAlreadyAgreedGDPR() {
        Logger.log("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        return GdprStateManager.getInstance().getStateCode(getAppContext()) == 12;
    }

    @Override
    public boolean isSatisfiedGDPREngagement() {
        Logger.log("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        return !canCollectDataInEEA(getAppContext()) || !canUsePrivacyDataInEEA(getAppContext());
    }

    @Override
    public boolean isShowingGDPRDialog() {
        Logger.log("GDPRProvider", "call isShowingGDPRDialog method ");
        return showingDialog;
    }

    @Override
    public boolean isUseUmp() {
        // The remote switch, with 1 as the fallback, and the manifest id are read only on the
        // first call; later calls reuse them, so config changes after that point have no effect.
        if (umpSwitch == -1) {
            umpSwitch = LoginTypeConverter.asInt(RemoteConfig.getConfig("use_ump_gdpr"), 1);
            appIdMetaFound = hasAdsAppId(getAppContext());
        }
        // UMP is used only when the switch is nonzero and the AdMob id is present.
        return umpSwitch != 0 && appIdMetaFound;
    }

    /**
     * Lines are joined without newline characters.
     */
    public String readGdprJson() throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads the "GDPR.json" asset through the cached application context. A missing asset
        // throws IOException to the caller, and try-with-resources closes the reader either way.
        AssetManager assetManager = getAppContext().getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                assetManager.open("GDPR.json")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public boolean locationInEeaOrUnknown() {
        Logger.log("GDPRProvider", "call locationInEeaOrUnknown method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().isLocationInEur(getAppContext());
        }
        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(getAppContext());
    }

    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        UmpHelper.getInstance().setUmpResultListener(listener);
    }

    @Override
    public void showGDPRInApp(Context context, int state, String title, NewGDPRDelegate resultDelegate) {
        if (isUseUmp()) {
            UmpHelper.getInstance().showPrivacyOptionsForm(context);
        } else {
            Logger.log("GDPRProvider", "call showGDPRInApp method ");
            Logger.log("GDPRProvider", "即将开始展示GDPR弹框");
            loadControlConfig();
            ControlConfig config = controlConfig;
            if (config != null && config.privacyPageFlag.equals("1")) {
                gotoPrivacyPolicy(context);
                return;
            }
            if (locationInEeaOrUnknown()) {
                requestType = "FROM_APP_INNER";
                gdprState = state;
                delegate = resultDelegate;
                showPolicyList(context, title, true);
            } else {
                Logger.log("GDPRProvider", "未在GDPR限制区域，不弹框");
            }
        }
    }

    @Override
    public void showGDPRInLauncher(Context context, NewGDPRDelegate resultDelegate) {
        Logger.log("GDPRProvider", "call showGDPRInLauncher method ");
        if (context == null) {
            if (resultDelegate != null) {
                resultDelegate.onComplete(0, 0, "Context 为空");
            }
            return;
        }
        if (isUseUmp()) {
            UmpHelper.getInstance().showGDPRInLauncher(context, resultDelegate);
        } else {
            requestType = "FROM_LAUNCHER";
            if (GDPRHelper.getInstance().needRequestGDPRInfo(context)) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Logger.log("GDPRProvider", "开始请求GDPR");
                    requestConsentInfo(context, new GDPRDelegate() {
                        @Override
                        public void onComplete(int code, String msg) {
                            // Code 2 (in the EEA) is the only result that can open a dialog. An
                            // EEA result for which the state manager refuses a new dialog is
                            // changed to 0 before it is reported.
                            if (code == 2) {
                                GameSdkBridge.setLocationInEea(code == 2);
                                if (GdprStateManager.getInstance().canShowNewGdprDialog(context)) {
                                    loadControlConfig();
                                    // A remote switchFlag of "0" suppresses the dialog and reports
                                    // 0. A pageStyle of "2" picks the style-2 dialog, and anything
                                    // else picks the standard consent dialog; in both dialog cases
                                    // the delegate is called later, from the dialog's callbacks,
                                    // through launcherDelegate.
                                    if (controlConfig != null && controlConfig.switchFlag.equals("0")) {
                                        Logger.log("GDPRProvider", "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                        if (resultDelegate != null) {
                                            resultDelegate.onComplete(0, 0, "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                        }
                                        return;
                                    }
                                    if (controlConfig != null && controlConfig.pageStyle.equals("2")) {
                                        Logger.log("GDPRProvider", "【GDPR_Control】page开关生效，进入GDPR样式2弹框");
                                        showStyle2Dialog(context);
                                    } else {
                                        showConsentDialog(context);
                                    }
                                    return;
                                }
                                Logger.log("GDPRProvider", "不满足NewGDPR 弹窗条件，重置请求状态为0");
                                code = 0;
                            }
                            if (resultDelegate != null) {
                                // The first argument is 0 and the second is the request code: 0
                                // for a failure or a refused dialog, 1 outside the EEA.
                                resultDelegate.onComplete(0, code, msg);
                            }
                        }
                    });
                } else if (resultDelegate != null) {
                    Logger.log("GDPRProvider", "网络连接失败，状态码 0");
                    resultDelegate.onComplete(0, 0, "网络连接失败");
                }
            } else if (resultDelegate != null) {
                if (GdprStateManager.getInstance().canShowNewGdprDialog(context)) {
                    Logger.log("GDPRProvider", "不需要初始化GDPR，地址不在欧盟区域");
                } else {
                    Logger.log("GDPRProvider", "不需要初始化GDPR，已经初始化过GDPR");
                }
                resultDelegate.onComplete(0, 1, "不需要初始化GDPR，直接返回.");
            }
            // Stored on every non-UMP path with a context, including those that have already
            // answered; the dialog callbacks read it through getLauncherDelegate when the user
            // confirms.
            launcherDelegate = resultDelegate;
        }
    }

    /**
     * Holds the four "GDPR_Control" fields in their string order. switchFlag "0" disables the
     * launcher dialog, pageStyle "2" selects style 2, privacyPageFlag "1" makes the in-app flow
     * open the privacy policy, and themeColor sets the dialog colour when it is valid.
     */
    static class ControlConfig {
        public String switchFlag;
        public String pageStyle;
        public String privacyPageFlag;
        public String themeColor;

        public ControlConfig(String switchFlag, String pageStyle, String privacyPageFlag, String themeColor) {
            this.switchFlag = switchFlag;
            this.pageStyle = pageStyle;
            this.privacyPageFlag = privacyPageFlag;
            this.themeColor = themeColor;
        }
    }
}
