/*
 * Declares the account centre's click callbacks: add account, log out, unbind, bind and the
 * cancellation page.
 */
package callback;

import account.login.core.listener.PageListener;

/** The account centre's clicks. */
public interface UiEventListener extends PageListener {
    void onAddAccountClick();

    void onLogoutClick();

    void onUnbindClick(String type, String id, String cancelString, String callback);

    void onBindClick(String type);

    void onCancellationPageClick();
}
