/*
 * Handles buttons on the policy-list dialog. Code 0, or any code of 10 and above, stores two
 * choices decoded from the code, reports a state code to the in-app or launcher delegate according
 * to the task's checkEea, and logs a page "3" confirmation. Negative codes, like 1 to 9, take the
 * back branch.
 */
package gdpr;

import com.common.common.utils.Logger;
import com.google.ads.consent.GDPRHelper;

import java.util.Locale;

import dialog.GdprDialog;

import gdprstate.GdprStateManager;

public class PolicyListCallback implements GdprDialog.OnButtonClickListener {
    public final PolicyListTask task;

    public PolicyListCallback(PolicyListTask task) {
        this.task = task;
    }

    @Override
    public boolean onClick(int dialogId, int buttonId) {
        // 1000: privacy policy link
        if (buttonId == 1000) {
            GdprProvider.openPrivacyPolicyFor(task.provider, task.context);
            return false;
        }
        // Codes 1..9 mean "back"; otherwise the code encodes both choices
        if (buttonId == 0 || buttonId >= 10) {
            // Collection is allowed when the last two digits are 10, and ads when the hundreds
            // digit is 1: 110 allows both, 10 collection only, 100 ads only, and 0 neither. Codes
            // such as 11 or 250 also allow neither.
            boolean allowCollect = buttonId % 100 == 10;
            boolean allowAd = buttonId / 100 == 1;
            GdprStateManager.getInstance().setAllowCollectData(GdprProvider.getAppContextOf(task.provider), allowCollect);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProvider.getAppContextOf(task.provider), allowAd);
            // The flag is cleared before any delegate runs, so isShowingGDPRDialog already reads
            // false inside it.
            GdprProvider.setShowingDialog(task.provider, false);
            // When checkEea is true (the in-app flow), the caller's gdprState is echoed back with
            // the state code. Otherwise the launcher flow saves the launcher flag and reports 0
            // with the code.
            if (task.checkEea) {
                if (GdprProvider.getPendingDelegate(task.provider) != null) {
                    // State codes are 2 for ads only, 3 for neither, 12 for both and 13 for
                    // collection only. This matches canCollectDataInEEA, which blocks on 0, 2 and
                    // 3.
                    if (!allowCollect) {
                        if (allowAd) {
                            GdprProvider.getPendingDelegate(task.provider).onComplete(GdprProvider.getGdprState(task.provider), 2, null);
                        } else {
                            GdprProvider.getPendingDelegate(task.provider).onComplete(GdprProvider.getGdprState(task.provider), 3, null);
                        }
                    } else {
                        if (allowAd) {
                            GdprProvider.getPendingDelegate(task.provider).onComplete(GdprProvider.getGdprState(task.provider), 12, null);
                        } else {
                            GdprProvider.getPendingDelegate(task.provider).onComplete(GdprProvider.getGdprState(task.provider), 13, null);
                        }
                    }
                }
            } else {
                GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
                if (GdprProvider.getLauncherDelegate(task.provider) != null) {
                    if (!allowCollect) {
                        if (allowAd) {
                            GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 2, null);
                        } else {
                            GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 3, null);
                        }
                    } else {
                        if (allowAd) {
                            GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 12, null);
                        } else {
                            GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 13, null);
                        }
                    }
                }
            }
            Logger.log("GDPRProvider", String.format(Locale.ENGLISH,
                    "用户保存GDPR设置 Allow Collect Data == %s, Allow Ads Personalized == %s.",
                    allowCollect ? "true" : "false", allowAd ? "true" : "false"));
            // agreeResult names the combination of choices for the statistic.
            if (allowCollect && allowAd) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_BOTH");
            } else if (allowCollect) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_DATA_COLLECTION");
            } else if (allowAd) {
                task.provider.trackEvent("3", "confirmation", "TYPE_ALLOW_PA_ONLY");
            } else {
                task.provider.trackEvent("3", "confirmation", "NOT_ALLOW_BOTH");
            }
        } else {
            // Going back from the in-app list reports 4 and ends the flow. From the launcher flow
            // it returns to the simple dialog without calling the delegate.
            if (task.checkEea) {
                if (GdprProvider.getPendingDelegate(task.provider) != null) {
                    GdprProvider.getPendingDelegate(task.provider).onComplete(GdprProvider.getGdprState(task.provider), 4, null);
                }
                task.provider.trackEvent("3", "goBack", null);
            } else {
                task.provider.trackEvent("3", "goBack", null);
                GdprProvider.showSimpleDialogFor(task.provider, task.context);
            }
        }
        return true;
    }

    @Override
    public void onCancel() {}
}
