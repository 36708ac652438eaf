package account.login.core.base;

import account.AccountAdapter;

/** A login page that logs in through the adapter of its login type. */
public interface LoginAdapterPage {
    /**
     * The adapter must be the one for the page's login type.
     */
    void setLoginAdapter(AccountAdapter adapter);
}
