/*
 * Contract of the GDPR consent module: checks on data collection, personalised ads and consent
 * state, the UMP switch, and the launcher and in-app consent flows. The flows report their results
 * through NewGDPRDelegate.
 */
package com.common.route.privacy;

import android.content.Context;

/**
 * The GDPR consent module as the SDK's provider registry hands it out.
 */
public interface GDPRProvider {
    boolean canCollectDataInEEA(Context context);

    boolean canUsePrivacyDataInEEA(Context context);

    int getGDPRStateCode(Context context);

    void init(Context context);

    boolean isAllowShowPersonalAds(Context context);

    boolean isAlreadyAgreedGDPR();

    boolean isSatisfiedGDPREngagement();

    boolean isShowingGDPRDialog();

    boolean isUseUmp();

    boolean locationInEeaOrUnknown();

    void setUmpResultListener(UmpResultListener listener);

    /**
     * The result comes back through NewGDPRDelegate.onComplete, with the codes that interface
     * lists.
     */
    void showGDPRInApp(Context context, int state, String title, NewGDPRDelegate resultDelegate);

    void showGDPRInLauncher(Context context, NewGDPRDelegate resultDelegate);
}
