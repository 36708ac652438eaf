/*
 * Builds one adapter for each LoginFormat value and hands it out by login type. Phone and email
 * get AccountTypeAdapter, TU and ATM the base Adapter, and every other format gets
 * ThirdPartyAdapter. Each adapter turns its arguments into a parameter map and submits it through
 * GuestAccountManager with a kind (0 login, 1 bind, 2 replace). The Result callback reposts the
 * answer to the main looper, where the kind picks the LoginManager success or failure method.
 * Unbinding goes through removeBind instead, and its failure is reported to LoginManager2.
 */
package core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import account.AccountAdapter;
import account.RefreshableAdapter;
import account.login.core.base.LoginAdapterPage;
import app.callback.LoginResultCallback;
import app.login.LoginManager;
import app.login.LoginManager2;
import app.login2.GuestAccountManager;
import session.ServiceSession;
import signin.SignInClient;

/**
 * One adapter per login type. Each submits to the login server through GuestAccountManager and
 * reports the result to LoginManager on the main thread.
 */
public class AdapterRegistry {
    /**
     * Keyed by LoginFormat.getLoginType(). It is filled in the constructor and nothing shown here
     * changes it later, so a type that is not in LoginFormat has no adapter and find returns null
     * for it.
     */
    private final Map<String, AccountAdapter> adapters = new HashMap<>();

    public AdapterRegistry() {
        // If two formats shared a login type string, the later one in values() order would replace
        // the earlier one's adapter.
        for (LoginFormat format : LoginFormat.values()) {
            String type = format.getLoginType();
            if (format == LoginFormat.PHONE || format == LoginFormat.EMAIL) {
                adapters.put(type, new AccountTypeAdapter(type));
            } else if (format == LoginFormat.TU || format == LoginFormat.ATM) {
                adapters.put(type, new Adapter(type));
            } else {
                adapters.put(type, new ThirdPartyAdapter(type));
            }
        }
    }

    /**
     * The adapter of a type. LoginManager passes its whole type list ("[0, 7]") when no login
     * page can be shown: then the first listed type that needs no account page logs in.
     */
    public AccountAdapter find(String type) {
        // A plain type, or null, is a direct map lookup. HashMap accepts the null key, so null
        // finds something only if some format's login type is null.
        if (type == null || !type.startsWith("[")) {
            return adapters.get(type);
        }
        // Drops the first and last characters whatever they are, then splits on commas: "[0, 7]"
        // gives "0" and " 7", which are trimmed and checked in that order.
        for (String listed : type.substring(1, type.length() - 1).split(",")) {
            AccountAdapter adapter = adapters.get(listed.trim());
            // Phone and email adapters are skipped because their login needs the account page.
            // Listed types with no adapter are skipped too.
            if (adapter != null && !(adapter instanceof AccountTypeAdapter)) {
                return adapter;
            }
        }
        // Returned when the list names only unknown, phone or email types.
        return null;
    }

    /** Guest (the device's account) and the automatic login with the saved token. */
    public static class Adapter implements AccountAdapter {
        /**
         * Sent as params "type". It also chooses the token key, and in AccountTypeAdapter it
         * chooses which account page to show.
         */
        protected final String type;

        Adapter(String type) {
            this.type = type;
        }

        /**
         * Builds the request body for every kind. A null openId or token becomes "", so neither
         * entry holds null. Subclasses may override this, and calls made from this class reach the
         * override.
         */
        protected HashMap<String, Object> params(String openId, String token) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("openId", openId == null ? "" : openId);
            // The automatic login sends the saved token, the others the account's token.
            params.put(LoginFormat.ATM.getLoginType().equals(type) ? "token" : "accessToken", token == null ? "" : token);
            return params;
        }

        @Override
        public void login(String openId, String token) {
            // Kind 0: success goes to onLoginSuccess and failure to onLoginFail, with no old
            // account involved.
            submit(0, params(openId, token), null);
        }

        @Override
        public void bind(String openId, String token) {
            submit(1, params(openId, token), null);
        }

        @Override
        public void unBind(String id, String cancel, String callback) {
            // Only type and openId carry data, and the token slot is forced to "". In an
            // AccountTypeAdapter the overridden params runs, so the map also carries an empty
            // password.
            HashMap<String, Object> params = params(id, "");
            GuestAccountManager.getInstance().removeBind(params, new Result() {
                @Override
                void success(LoginResultBean bean) {
                    LoginManager.getInstance().onBindSuccessUpdate(bean);
                }

                @Override
                void fail(String msg, String code) {
                    // Failure goes to LoginManager2 with the code only; the message is not passed
                    // on.
                    LoginManager2.getInstance().notifyUnbindResult(code);
                }
            });
        }

        /**
         * The base adapter ignores activity results, and none of the adapters here overrides this.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /** kind: 0 login, 1 bind, 2 replace the bound account (oldOpenId: the one replaced). */
        void submit(final int kind, HashMap<String, Object> params, final String oldOpenId) {
            // The kind goes to submitAggreLogin and is also captured by the callback, where any
            // value other than 0 or 1 takes the replacement branch.
            GuestAccountManager.getInstance().submitAggreLogin(kind, params, new Result() {
                @Override
                void success(LoginResultBean bean) {
                    if (kind == 0) {
                        LoginManager.getInstance().onLoginSuccess(bean);
                    } else if (kind == 1) {
                        LoginManager.getInstance().onBindSuccess(bean);
                    } else {
                        // oldOpenId is used only on this path and in onChangeFail. For kinds 0 and
                        // 1 it is null and is never read.
                        LoginManager.getInstance().onBindSuccessWithReplace(bean, oldOpenId, false);
                    }
                }

                @Override
                void fail(String msg, String code) {
                    if (kind == 0) {
                        LoginManager.getInstance().onLoginFail(msg, code);
                    } else if (kind == 1) {
                        LoginManager.getInstance().onBindFail(code);
                    } else {
                        LoginManager.getInstance().onChangeFail(oldOpenId, false, code);
                    }
                }
            });
        }
    }

    /** Phone and email: the account and its password, given by the account page. */
    public static class AccountTypeAdapter extends Adapter implements RefreshableAdapter {
        AccountTypeAdapter(String type) {
            super(type);
        }

        @Override
        protected HashMap<String, Object> params(String openId, String password) {
            // Calls the base params with an empty token, so accessToken is sent as "" and the
            // credential travels under "password". For example, bind("user1", "pw") on email sends
            // type, openId user1, accessToken "" and password pw.
            HashMap<String, Object> params = super.params(openId, "");
            params.put("password", password == null ? "" : password);
            return params;
        }

        /** With no account given, the type's account page asks for one, and its submit binds it. */
        @Override
        public void bind(String openId, String password) {
            if (!TextUtils.isEmpty(openId)) {
                super.bind(openId, password);
                return;
            }
            // Email shows email_login_tag and phone shows phone_login_tag, with msg "0" and no
            // listener. When called off the main thread, showDialog posts itself and returns null,
            // so no adapter gets attached.
            ServiceSession page = LoginManager.getInstance().getUiController().showDialog(
                    LoginFormat.EMAIL.getLoginType().equals(type) ? "email_login_tag" : "phone_login_tag", "0", null);
            // The page gets a fresh adapter whose login submits as kind 1, so the page's login
            // binds the account instead of logging in. A null page, or one that is not a
            // LoginAdapterPage, gets nothing.
            if (page instanceof LoginAdapterPage) {
                ((LoginAdapterPage) page).setLoginAdapter(new AccountTypeAdapter(type) {
                    @Override
                    public void login(String account, String accountPassword) {
                        // params here is the overridden one, so the entered password goes under
                        // "password".
                        submit(1, params(account, accountPassword), null);
                    }
                });
            }
        }

        /** payload: {"openId": the new account, "oldOpenId": the bound one it replaces}. */
        @Override
        public void refresh(String payload) {
            try {
                JSONObject json = new JSONObject(payload);
                // super.params bypasses the password override, so the replace request carries
                // type, openId, an empty accessToken and oldOpenId, but no password key.
                HashMap<String, Object> params = super.params(json.optString("openId"), "");
                params.put("oldOpenId", json.optString("oldOpenId"));
                // optString returns "" for a missing key, so a payload without oldOpenId still
                // submits with an empty old account.
                submit(2, params, json.optString("oldOpenId"));
            } catch (Exception e) {
                // JSON that cannot be parsed fails the change with code "1000" and an empty old
                // account, and no request is sent.
                LoginManager.getInstance().onChangeFail("", false, "1000");
            }
        }
    }

    /**
     * The third-party types: the account that the game holds, or else the one the type's sign-in
     * service gives.
     */
    public static class ThirdPartyAdapter extends Adapter {
        ThirdPartyAdapter(String type) {
            super(type);
        }

        @Override
        public void login(String openId, String token) {
            // Login and bind both pass no name, so a nickname is sent only when the sign-in
            // service supplies one.
            submitWith(0, openId, token, null);
        }

        @Override
        public void bind(String openId, String token) {
            submitWith(1, openId, token, null);
        }

        public void submitWith(int kind, String openId, String token, String name) {
            // An empty or null openId means the game holds no account. The sign-in account then
            // replaces openId, token and name, and any token passed in is discarded.
            if (TextUtils.isEmpty(openId)) {
                SignInClient.Account account = SignInClient.signIn(type);
                openId = account.openId;
                token = account.accessToken;
                name = account.name;
            }
            HashMap<String, Object> params = params(openId, token);
            // nickName is added on top of type, openId and accessToken. A null name becomes "",
            // like the other fields.
            params.put("nickName", name == null ? "" : name);
            // Never a replacement, so oldOpenId stays null.
            submit(kind, params, null);
        }
    }

    /** Hands a server result to the main thread. */
    abstract static class Result implements LoginResultCallback {
        /**
         * Bound to the main looper at construction, so a Result can be created on any thread and
         * still delivers on the main one.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        abstract void success(LoginResultBean bean);

        abstract void fail(String msg, String code);

        @Override
        public void onSuccess(final LoginResultBean bean) {
            // Because it posts, success runs on a later main-thread turn even when onSuccess is
            // already called on the main thread.
            main.post(new Runnable() {
                @Override
                public void run() {
                    success(bean);
                }
            });
        }

        @Override
        public void onFail(final String msg, final String code) {
            // Failures follow the same route, so success and fail both run on the main thread.
            main.post(new Runnable() {
                @Override
                public void run() {
                    fail(msg, code);
                }
            });
        }

        /** The token expired: GuestAccountManager has told LoginManager already. */
        @Override
        public void offLine() {
        }
    }
}
