/*
 * Dismiss listener for the first-page consent dialog; dismissal triggers no state change, delegate
 * call or event.
 */
package gdpr;

import dialog.GdprConsentDialog;

public class ConsentDialogDismissCallback implements GdprConsentDialog.OnDismissListener {
    public final ConsentDialogTask task;

    public ConsentDialogDismissCallback(ConsentDialogTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(int dialogId, boolean byUser) {

    }
}
