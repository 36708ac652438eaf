/*
 * Runnable posted by GdprProvider.showSimpleDialog. It shows the simple dialog on the UI thread,
 * routes its buttons to SimpleDialogCallback and logs a page "2" show event.
 */
package gdpr;

import android.content.Context;

import dialog.GdprSimpleDialog;

public class SimpleDialogTask implements Runnable {
    public final GdprProvider provider;
    public final Context context;

    public SimpleDialogTask(GdprProvider provider, Context context) {
        this.provider = provider;
        this.context  = context;
    }

    @Override
    public void run() {
        new GdprSimpleDialog(context, new SimpleDialogCallback(this)).show();
        provider.trackEvent("2", "show", null);
    }
}
