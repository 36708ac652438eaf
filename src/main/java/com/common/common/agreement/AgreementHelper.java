/*
 * Opens the agreement and privacy pages in a web view, each with its own URL setting key and a
 * localized title.
 */
package com.common.common.agreement;

import android.app.Activity;

import com.common.common.AppConfig;
import com.common.login.ui.R;

import web.WebViewHelper;

/**
 * Opens the user agreement and the privacy policy. Their URLs are settings (manifest meta-data),
 * domestic and foreign.
 */
public class AgreementHelper {

    /**
     * A key missing from the meta-data gives the empty default instead of null. The title is read
     * from the string resource through the activity, so it follows that activity's locale.
     */
    private static void open(Activity activity, String urlKey, int title) {
        WebViewHelper.openUrl(activity, AppConfig.getString(urlKey, ""), activity.getString(title));
    }

    public static void gotoTermsServiceStatic(Activity activity) {
        open(activity, "terms_url", R.string.core_terms_service);
    }

    public static void gotoTermsServiceForeignStatic(Activity activity) {
        open(activity, "terms_url_foreign", R.string.core_terms_service);
    }

    public static void gotoPrivacyPolicyStatic(Activity activity) {
        open(activity, "privacy_url", R.string.core_privacy_policy);
    }

    public static void gotoPrivacyForeignStatic(Activity activity) {
        open(activity, "privacy_url_foreign", R.string.core_privacy_policy);
    }
}
