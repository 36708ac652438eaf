/*
 * Gives a page's Activity and a way to finish it.
 */
package app.ui.callback;

import android.app.Activity;

public interface PageHost {
    Activity getAct();
    void finishAct();
}
