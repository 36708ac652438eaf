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

    public static UmpHelper getInstance() {
        return INSTANCE;
    }

    /** No form is shown here, so there is no result to tell the listener. */
    public void setUmpResultListener(UmpResultListener listener) {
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
