package account.login.core.base;

import account.login.core.listener.PageListener;

/** A login page that reports to a listener. */
public interface ListenablePage {
    /**
     * UserSecurityDialog keeps only the last listener set, null included.
     */
    void setListener(PageListener listener);
}
