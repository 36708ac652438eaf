package callback;

import account.login.core.listener.PageListener;

/** A confirm page's answer. */
public interface ConfirmCallback extends PageListener {
    /**
     * MessageDialog calls this without dismissing. The confirmed action closes the page.
     */
    void onConfirm();
}
