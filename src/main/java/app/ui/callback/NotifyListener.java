package app.ui.callback;

import android.view.View;

/**
 * Lets a page template set the hosting Activity's content and signal that its start is finished.
 */
public interface NotifyListener {
    void setContentLayout(int layoutResID);
    void setContentView(View v);
    void onStartFinished();
}
