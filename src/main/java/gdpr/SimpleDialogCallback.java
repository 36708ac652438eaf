/*
 * Handles the simple dialog, which is reached by not confirming the first consent dialog. Button 1
 * grants both permissions, clears the showing flag, saves the launcher flag, reports 12 to the
 * launcher delegate and logs a page "2" confirmation. Any other button logs "goForward" and opens
 * the policy list with no title and checkEea false, so its result goes to the launcher delegate.
 */
package gdpr;

import com.common.common.utils.Logger;
import com.google.ads.consent.GDPRHelper;

import dialog.GdprDialog;

import gdprstate.GdprStateManager;

public class SimpleDialogCallback implements GdprDialog.OnButtonClickListener {
    public final SimpleDialogTask task;

    public SimpleDialogCallback(SimpleDialogTask task) {
        this.task = task;
    }

    @Override
    public boolean onClick(int dialogId, int buttonId) {
        if (buttonId == 1) {
            GdprStateManager.getInstance().setAllowCollectData(GdprProvider.getAppContextOf(task.provider), true);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProvider.getAppContextOf(task.provider), true);
            GdprProvider.setShowingDialog(task.provider, false);
            GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
            if (GdprProvider.getLauncherDelegate(task.provider) != null) {
                GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 12, null);
            }
            Logger.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
            task.provider.trackEvent("2", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            task.provider.trackEvent("2", "goForward", null);
            GdprProvider.showPolicyListFor(task.provider, task.context, null, false);
        }
        return true;
    }

    @Override
    public void onCancel() {

    }
}
