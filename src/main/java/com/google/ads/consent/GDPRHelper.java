package com.google.ads.consent;

import android.content.Context;

import gdprstate.GdprStateManager;

/**
 * The legacy GDPR path's view of the saved choices and the device's location.
 */
public class GDPRHelper {
    /**
     * A separate file from the SDK's sdk_prefs.
     */
    private static final String PREFS = "gdpr_state";
    private static final String KEY_LAUNCHER_SHOWN = "launcher_act_show_flag";
    private static final GDPRHelper INSTANCE = new GDPRHelper();

    public static GDPRHelper getInstance() {
        return INSTANCE;
    }

    /** The launcher flow has been answered; later launches need not ask again. */
    public void saveLauncherActShowFlag(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_LAUNCHER_SHOWN, true).apply();
    }

    /** No choice yet, and the device is not known to be outside the EEA. */
    public boolean needRequestGDPRInfo(Context context) {
        // The stored flag is checked first, so once it is set neither the state manager nor the
        // consent information is consulted.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_LAUNCHER_SHOWN, false)
                && GdprStateManager.getInstance().canShowNewGdprDialog(context)
                && isRequestLocationInEeaOrUnknown(context);
    }

    /** Personalised data may be used: the user allowed personalised ads (12 or 2). */
    public boolean needInitSDK(Context context) {
        int state = GdprStateManager.getInstance().getStateCode(context);
        return state == 12 || state == 2;
    }

    public boolean isAllowShowPersonalAds(Context context) {
        // Always allowed outside the EEA; inside or unknown it needs state 12 or 2.
        return !isRequestLocationInEeaOrUnknown(context) || needInitSDK(context);
    }

    public boolean isRequestLocationInEeaOrUnknown(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }
}
