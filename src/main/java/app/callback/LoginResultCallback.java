package app.callback;

import com.common.account.bean.LoginResultBean;

/** The result of a login server request. offLine: the token expired. */
public interface LoginResultCallback {
    void onSuccess(LoginResultBean bean);

    void onFail(String msg, String code);

    /**
     * Kept apart from onFail, so an expired token arrives with no message or code.
     */
    void offLine();
}
