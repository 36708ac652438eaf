package callback;

import android.content.Context;

import account.login.core.listener.PageListener;

/** The login page's choice of a login type. */
public interface LoginDialogListener extends PageListener {
    /**
     * A PageListener as well, so the same listener also hears the page close.
     */
    void onLoginClick(Context context, String type);
}
