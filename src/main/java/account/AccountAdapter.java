package account;

import android.content.Intent;

/**
 * Logs in, binds and unbinds one login type against the login server, reporting the results to
 * LoginManager.
 */
public interface AccountAdapter {
    /**
     * @param openId the account (phone, email, third-party uid); empty to sign in for one
     * @param token  the account's password or third-party token, or the SDK token
     */
    void login(String openId, String token);

    /**
     * Takes the same arguments as login, but binds the account instead of logging in with it.
     */
    void bind(String openId, String token);

    void unBind(String id, String cancel, String callback);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
