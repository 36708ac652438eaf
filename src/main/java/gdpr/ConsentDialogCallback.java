/*
 * Handles button presses on the first-page consent dialog that ConsentDialogTask shows. Button 1
 * grants both data collection and personalized ads, clears the provider's showing flag, saves the
 * launcher flag, reports state 12 to the launcher delegate and logs a page "1" confirmation. Any
 * other button logs "goForward" and posts the simple dialog to the UI thread.
 */
package gdpr;

import com.common.common.utils.Logger;
import com.google.ads.consent.GDPRHelper;

import dialog.GdprDialog;

import gdprstate.GdprStateManager;

public class ConsentDialogCallback implements GdprDialog.OnButtonClickListener {
    public final ConsentDialogTask task;

    public ConsentDialogCallback(ConsentDialogTask task) {
        this.task = task;
    }

    @Override
    public boolean onClick(int dialogId, int buttonId) {
        if (buttonId == 1) {
            // Both permissions are written against the provider's cached application context, not
            // the dialog's Activity context.
            GdprStateManager.getInstance().setAllowCollectData(GdprProvider.getAppContextOf(task.provider), true);
            GdprStateManager.getInstance().setAllowPersonalizedAds(GdprProvider.getAppContextOf(task.provider), true);
            GdprProvider.setShowingDialog(task.provider, false);
            GDPRHelper.getInstance().saveLauncherActShowFlag(task.context);
            Logger.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
            // The launcher delegate is null until showGDPRInLauncher stores one, so the call is
            // guarded.
            if (GdprProvider.getLauncherDelegate(task.provider) != null) {
                GdprProvider.getLauncherDelegate(task.provider).onComplete(0, 12, null);
            }
            task.provider.trackEvent("1", "confirmation", "TYPE_ALLOW_BOTH");
        } else {
            task.provider.trackEvent("1", "goForward", null);
            GdprProvider.showSimpleDialogFor(task.provider, task.context);
        }
        return true;
    }

    @Override
    public void onCancel() {

    }
}
