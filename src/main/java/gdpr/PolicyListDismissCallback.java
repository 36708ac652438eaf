/*
 * Dismiss listener for the policy-list dialog; dismissal triggers no state change, delegate call
 * or event.
 */
package gdpr;

import dialog.GdprConsentDialog;

public class PolicyListDismissCallback implements GdprConsentDialog.OnDismissListener {
    public final PolicyListTask task;

    public PolicyListDismissCallback(PolicyListTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(int dialogId, boolean byUser) {

    }
}
