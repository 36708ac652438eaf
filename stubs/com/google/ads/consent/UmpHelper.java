package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;

/**
 * Stand-in for the UMP (Google User Messaging Platform) consent service: no consent form can be
 * shown here, so no consent is given; the location is the one the consent stand-in remembers.
 */
public class UmpHelper {
    private static final UmpHelper INSTANCE = new UmpHelper();
    private UmpResultListener listener;

    public static UmpHelper getInstance() {
        return INSTANCE;
    }

    public void setUmpResultListener(UmpResultListener listener) {
        this.listener = listener;
    }

    public boolean getUserConsent(Context context) {
        return false;
    }

    public boolean isLocationInEur(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void showPrivacyOptionsForm(Context context) {
        Log.i("UmpHelper", "no UMP privacy options form here");
    }

    public void showGDPRInLauncher(Context context, NewGDPRDelegate delegate) {
        if (delegate != null) {
            delegate.onComplete(0, 0, "no UMP consent form here");
        }
    }
}
