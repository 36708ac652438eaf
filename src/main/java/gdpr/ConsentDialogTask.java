/*
 * Runnable that GdprProvider.showConsentDialog posts to the UI thread. It builds and shows the
 * first-page consent dialog, routes its click and dismiss callbacks back to this task, and then
 * logs a page "1" show event.
 */
package gdpr;

import android.content.Context;

import dialog.GdprConsentDialog;

public class ConsentDialogTask implements Runnable {
    public final GdprProvider provider;
    public final Context context;

    public ConsentDialogTask(GdprProvider provider, Context context) {
        this.provider = provider;
        this.context  = context;
    }

    @Override
    public void run() {
        new GdprConsentDialog(context,
                true, true, new ConsentDialogCallback(this),
                new ConsentDialogDismissCallback(this)).show();
        provider.trackEvent("1", "show", null);
    }
}
