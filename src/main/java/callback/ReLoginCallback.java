package callback;

import account.login.core.listener.PageListener;

/** The relogin choice of the page shown when the session ended elsewhere. */
public interface ReLoginCallback extends PageListener {
    /**
     * Called when the user picks relogin on that page.
     */
    void onReLogin();
}
