package app.ui.callback;

import android.view.View;

/**
 * Receives status changes, view clicks and dismissal from one source.
 */
public interface NotifyListener {
    void onStatusChanged(int status);
    void onViewClick(View view);
    void onDismiss();
}
