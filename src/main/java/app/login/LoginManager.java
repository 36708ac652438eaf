/*
 * Runs account login, binding, logout and account cancellation as one shared instance, and keeps
 * the current user's data in memory while saving the token and the user data as JSON in
 * preferences. Entry points (login, noUiLogin, loginWithType, showLoginPage) look up an
 * AccountAdapter in the registry by login type and call its login. Results come back through
 * onLoginSuccess, onLoginFail, the bind callbacks and onTokenExpired, which update loginData, the
 * stored token, the isLoggingIn flag and the dialogs that UiController shows by string tag. Two
 * listener objects turn clicks in the account center and the login page into these calls. Outcomes
 * are passed on to LoginManager2 and counted through EventTracker by index into eventNames.
 */
package app.login;

import account.AccountAdapter;
import account.RefreshableAdapter;
import session.ServiceSession;
import account.UserSecurityDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.LoginResultCallback;
import callback.ConfirmCallback;
import app.callback.LoginCallback;
import callback.LoginDialogListener;
import callback.ReLoginCallback;
import callback.UiEventListener;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginKey;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;
import com.common.common.EventTracker;
import com.common.common.UserAppHelper;
import com.common.common.login.UserInfo;
import com.common.common.utils.PreferenceStore;
import com.common.common.utils.LoginTypeConverter;
import com.google.gson.Gson;

import core.AdapterRegistry;
import core.UiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdk.AppKeyLoader;
import app.login2.GuestAccountManager;
import sdk.LoginCache;
import app.login2.LoginSdkFacade;

public class LoginManager {
    private UiController uiController = null;
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile LoginManager instance;
    /**
     * Adapter that receives the next onActivityResult. login and noUiLogin clear it, and it is
     * cleared again after one delivery.
     */
    private AccountAdapter activityResultHandler;
    /**
     * User data for the current session in this process, where null means no session data is held
     * in memory. Success callbacks set it and clearLoginInfo clears it, while getUserId and
     * getLoginData fall back to the stored JSON when it is null.
     */
    public LoginDateBean loginData;
    /**
     * Maps login type strings to adapters. showLoginPage also looks it up with the string form of
     * a whole list of types.
     */
    private AdapterRegistry adapterRegistry = new AdapterRegistry();
    /**
     * Keyed by the WT and QQ login type strings and filled at most once by initAppKeys.
     */
    private HashMap<String, LoginKey> appKeys = new HashMap<>();
    private String defaultType = "4";
    private int state = 0;
    /**
     * Loaded from loginCache the first time getToken finds no stored token, then kept. Later
     * clears empty it in place rather than nulling it, so it is not reloaded.
     */
    private Map<String, Object> cacheMap;

    /**
     * Type of the most recently started login, used to label the success and failure statistics.
     * It starts as "-1" until a login is started.
     */
    private String lastLoginType = "-1";
    /**
     * Set on every unbind click, and true only when the clicked type is the phone type.
     */
    private boolean bindMode = false;
    /**
     * Result of the user comparison made in onLoginSuccess, and false until the first success.
     */
    private boolean isSameUser = false;

    private LoginCache loginCache = new LoginCache();

    // 防重复点击标志
    private boolean isLoggingIn = false;

    /**
     * Holds the loading dialog shown before a logout or cancellation request. The request
     * callbacks dismiss it by its tag, "loading_login_tag".
     */
    private ServiceSession loadingDialog;


    // 账户管理弹窗
    private UserSecurityDialog userSecurityDialog;
    // 注销确认弹窗
    private UserSecurityDialog cancellationDialog;

    private LoginManager() {
        uiController = new UiController();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * inner check stops two threads from each creating one.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }


    /**
     * The app context must be an Activity, or the cast throws ClassCastException. A missing or
     * finishing activity gives null, which most UI paths treat as a reason to do nothing.
     */
    private Activity findActivity() {
        Activity activity = (Activity) UserAppHelper.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    //账户信息点击
    public UiEventListener accountListener = new UiEventListener() {
        // Callbacks from the account center dialog that showUserInfo opens.
        @Override
        public void onAddAccountClick() {
            // Opens the login page with the guest type removed, after asking for a user id
            // refresh.
            GuestAccountManager.getInstance().setNeedUserIdRefresh(true);
            showLoginPage(true);
        }


        @Override
        public void onLogoutClick() {
            log(" 点击退出登录");
            // Needs a live activity, then asks for confirmation. Each of the three outcomes below
            // ends the flow in a different way.
            if (findActivity() == null) {
                return;
            }
            uiController.showDialog(
                    "login_out_tag", "", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            log("onConfirm");
                            if (isActivityAlive()) {
                                log(" 开始退出登录");
                                // The loading dialog goes up before the request, and the logout
                                // callbacks close it again by "loading_login_tag".
                                loadingDialog = uiController.showDialog("loading_login_tag", "", null);
                                logout();
                            }
                        }

                        @Override
                        public void onDisMiss() {
                            log("onCancel");
                            // Cancelling closes the confirmation and hides, rather than dismisses,
                            // the account center behind it.
                            dismissUi("login_out_tag");
                            hideUi("user_security_tag");
                        }

                        @Override
                        public void onNoUiMiss() {
                            // Without a dialog, logout runs directly and no loading dialog is
                            // shown.
                            if (isActivityAlive()) {
                                log(" 开始退出登录");
                                logout();
                            }
                        }
                    }

            );
        }

        @Override
        public void onUnbindClick(String type, String id, String cancelString, String callback) {
            AccountAdapter accountAdapter = getAdapter(type);
            log(" 点击解绑/更换");
            // Only the phone type turns bindMode on, and any other type turns it off.
            if (type.equals(LoginFormat.PHONE.getLoginType())) {
                bindMode = true;
            } else {
                bindMode = false;
            }
            // The combined string is used only in the log line below.
            String userID = id + "," + cancelString;
            log("type:" + type + " id:" + userID + " login adapter:" + accountAdapter);
            Activity currentActivity = findActivity();
            // The unbind request is sent only when an adapter exists for the type and an activity
            // is alive, otherwise the click does nothing.
            if (accountAdapter != null && currentActivity != null) {
                accountAdapter.unBind(id, cancelString, callback);
            }
        }

        @Override
        public void onNoUiMiss() {

        }


        /**
         * 绑定点击回调
         */
        @Override
        public void onBindClick(String type) {
            log(" 点击绑定");
            AccountAdapter accountAdapter = getAdapter(type);
            log("type:" + type + " login adapter:" + accountAdapter);
            if (accountAdapter != null && isActivityAlive()) {
                // Binding passes an empty first argument and the current token, which may be empty
                // if none is stored or cached.
                accountAdapter.bind("", getToken());
            }
        }


        @Override
        public void onCancellationPageClick() {
            log(" 点击注销页面");
            showCancellationDialog();
        }


        @Override
        public void onDisMiss() {
            log(" 关闭");
            // Closing the account center is reported to LoginManager2, and no local state changes.
            LoginManager2.getInstance().notifyUserCenterClosed();

        }
    };

    /**
     * Works like the logout confirmation. On confirm it shows the loading dialog and sends the
     * cancellation request, and without a dialog it sends the request directly. The dialog is kept
     * in cancellationDialog.
     */
    private void showCancellationDialog() {
        log(" 弹出注销页面");
        if (findActivity() == null) {
            return;
        }
        cancellationDialog = (UserSecurityDialog) uiController.showDialog(
                "Cancellation_out_tag", "", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        log(" 用户确认");
                        log(" 弹出状态框");
                        loadingDialog = uiController.showDialog("loading_login_tag", "", null);
                        requestCancel();
                    }

                    @Override
                    public void onDisMiss() {
                        log("cancellationLogin onCancel222");
                        if (isActivityAlive()) {
                            // All three cancellation-related dialogs are closed together, since
                            // any of them may be open at this point.
                            dismissUi("login_status_tag",
                                    "Cancellation_out_tag",
                                    "Cancellation_third_out_tag");
                            hideUi("user_security_tag");
                        }
                    }

                    @Override
                    public void onNoUiMiss() {
                        requestCancel();
                    }
                }
        );
    }

    /**
     * Returns "" when getToken is empty. Otherwise it serializes loginData, or when loginData is
     * null it returns the JSON saved at the last success, for example after a restart with a
     * stored token. A serialization error gives "".
     */
    public String getUserInfoJson() {
        log("getUsrInfo : " + loginData);
        if (TextUtils.isEmpty(getToken())) {
            return "";
        }
        if (loginData != null) {
            Gson gson = new Gson();
            try {
                gson.toJson(loginData);
                return gson.toJson(loginData);
            } catch (Exception e) {
                return "";
            }
        }
        return PreferenceStore.getInstance().getString("dbt_login_userInfo", "");
    }

    public UserInfo getUserInfo() {
        // Read from loginCache, so it does not depend on loginData or the stored token.
        return loginCache.getUserInfo();
    }

    /**
     * 关闭登录界面
     */
    public void notifyCloseLogin() {
        log(" notifyCloseLogin");
        // The login page was closed without a result, so the in-progress flag is cleared and index
        // 4 (login cancelled) is reported.
        isLoggingIn = false;
        hideUi("loading_main_tag");
        log(" 统计打点 ：取消登录");
        reportStat(4);
    }

    /**
     * 关闭绑定界面
     */
    public void notifyCloseBind(String result) {
        log(" notifyCloseBind");
        // Hides the account center and forwards the result string; notifyCloseAssociate passes
        // "0".
        hideUi("user_security_tag");
        LoginManager2.getInstance().notifyUnbindResult(result);
    }

    public void setActivityResultHandler(AccountAdapter activityResultHandler) {
        this.activityResultHandler = activityResultHandler;
    }

    /**
     * The preference token takes priority. The cache from loginCache is read only when the
     * stored token is empty, and the map is kept after the first read. A non-null cache map is
     * assumed from that point on.
     */
    public String getToken() {
        // Example: with "" stored and a cache holding token "abc", the result is "abc". If the
        // cache has no token either, the stored "" is returned.
        String token = PreferenceStore.getInstance().getString("dbt_login_token", "");
        if (TextUtils.isEmpty(token)) {
            if (cacheMap == null) {
                cacheMap = loginCache.getCache();
            }
            Object tokenCache = cacheMap.get("token");
            if (tokenCache != null) {
                return tokenCache.toString();
            }
        }
        // The log shows only "***" or "", never the token itself.
        log("获取缓存token：" + (TextUtils.isEmpty(token) ? "" : "***"));
        return token;
    }


    /**
     * 登录入口：有缓存 token 时自动登录，否则展示登录页面
     */
    public void login() {
        // Guards against repeated calls: a second call while a login is running does nothing.
        if (isLoggingIn) {
            return;
        }
        log(" login ：调用登录");
        Activity currentActivity = findActivity();
        if (currentActivity == null) {
            return;
        }
        // The flag is set before posting the work, so a call made before the Runnable runs is
        // already rejected.
        isLoggingIn = true;
        // Drops any adapter left from an earlier attempt so that it cannot take this login's
        // activity result.
        activityResultHandler = null;
        initAppKeys();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no token the login page opens with all types, guest included. With a token,
                // autoLogin logs in with the ATM type.
                if (TextUtils.isEmpty(getToken())) {
                    showLoginPage(false);
                } else {
                    autoLogin();
                    log(" login ：自动登录");
                }
            }
        });
    }



    /**
     * Loads keys only when WT or QQ is among the configured types. Entries named "Wechat" and "QQ"
     * are stored under the WT and QQ types, and all others are ignored.
     */
    public void initAppKeys() {
        List<String> loginTypes = LoginSdkFacade.getInstance().getLoginTypes();
        if (loginTypes.contains(LoginFormat.WT.getLoginType()) || loginTypes.contains(LoginFormat.QQ.getLoginType())) {
            // Loading is skipped once either key is present, so one load fills both and it is not
            // repeated.
            if (!appKeys.containsKey(LoginFormat.WT.getLoginType()) && !appKeys.containsKey(LoginFormat.QQ.getLoginType())) {
                log(" initAppKey for wt  qq");
                Map<String, LoginKey> loadedKeys = AppKeyLoader.loadAppKeys(UserAppHelper.getInstance().getContext());
                for (String configName : loadedKeys.keySet()) {
                    LoginKey loginKey = loadedKeys.get(configName);
                    if ("Wechat".equals(configName)) {
                        appKeys.put(LoginFormat.WT.getLoginType(), loginKey);
                        log(" initAppKey wechat:" + loginKey.toString());
                    } else if ("QQ".equals(configName)) {
                        appKeys.put(LoginFormat.QQ.getLoginType(), loginKey);
                        log(" initAppKey QQ:" + loginKey.toString());
                    }
                }

            }
        } else {
            log(" 未配置 QQ 或微信  不取key");
        }


    }


    /**
     * Needs loginData in memory; the stored JSON alone is not enough. Success and failure are both
     * reported to LoginManager2 with the key.
     */
    public void uploadGameInfo(String key, String value) {
        log(" 上传游戏信息");
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginManager2.getInstance().notifyUploadFailedWithUi(key);
            return;
        }
        GuestAccountManager.getInstance().reportUserData(key, value, new LoginCallback() {
            @Override
            public void onData(String key, String value) {
                log(" 上传游戏信息成功 key: " + key + ",value: " + value);
                LoginManager2.getInstance().notifyUploadSucceededWithUi(key);
            }

            @Override
            public void onFail(String key) {
                log(" 上传游戏信息失败 key " + key);
                LoginManager2.getInstance().notifyUploadFailedWithUi(key);
            }
        });
    }

    public void pullGameInfo(String key) {
        log(" 下拉游戏信息 " + key);
        // Like uploadGameInfo, a missing loginData counts as a failure and reports an empty value.
        if (loginData == null) {
            log(" 本地用户信息为空");
            LoginManager2.getInstance().notifyDownloadFailedGame(key, "");
            return;
        }
        GuestAccountManager.getInstance().getUserData(key, new LoginCallback() {
            @Override
            public void onData(String key, String value) {
                log(" 下拉游戏信息 key " + key + ",value " + value);
                LoginManager2.getInstance().notifyDownloadSucceededGame(key, value);
            }

            @Override
            public void onFail(String key) {
                log(" 下拉游戏信息 key " + key);
                LoginManager2.getInstance().notifyDownloadFailedGame(key, "");
            }
        });
    }

    /**
     * Needs a live activity and at least one linked account. The flag goes in as "showFirst|1" or
     * "showFirst|0", and the dialog is kept so that later success callbacks can refresh it.
     */
    public void showUserInfo(boolean show) {
        log(" showUserInfo");
        if (findActivity() == null) {
            return;
        }
        // getAccountList is empty when loginData is null, so this check also stops calls when no
        // data is held.
        if (getAccountList().size() == 0) {
            log(" 未登录");
            return;
        }
        userSecurityDialog = (UserSecurityDialog) uiController.showDialog(
                "user_security_tag", "showFirst|" + (show ? 1 : 0), accountListener);
    }

    /**
     * 展示登录页面
     */
    public void showLoginPage(boolean excludeGuest) {
        // The flag is set first, and each path below that cannot start a login clears it again.
        isLoggingIn = true;
        // Copied so that removing the guest type does not change the facade's list.
        List<String> loginTypes = new ArrayList<>(LoginSdkFacade.getInstance().getLoginTypes());
        log(" 配置登录类型：" + loginTypes);
        log("0：游客，1：手机，2：邮箱，3：QQ，4：微信，5：fb，6：line ,7: 谷歌,8: 谷歌游戏");
        // No configured types means there is nothing to offer, so the flag is reset and nothing is
        // shown.
        if (loginTypes.isEmpty()) {
            isLoggingIn = false;
            return;
        }

        // excludeGuest is true on the add account path. There the TU type is removed from the
        // offered choices.
        if (excludeGuest) {
            // Removes a single element equal to the TU type string, because a String argument
            // selects remove(Object), not remove(int).
            loginTypes.remove(LoginFormat.TU.getLoginType());
        }
        // With UI available, the login dialog receives the types as one string and index 0 (dialog
        // shown) is reported. Without UI, the registry is looked up with that same string, for
        // example "[a, b]" for the types a and b.
        if (isUiShowing()) {
            uiController.showDialog("loading_main_tag", loginTypes.toString(), loginListener);
            log(" 统计打点 ：展示登录页面");
            reportStat(0);
        } else {
            AccountAdapter accountAdapter = adapterRegistry.find(loginTypes.toString());
            if (accountAdapter != null) {
                // No-UI path: logs in with an empty host and an empty open type.
                accountAdapter.login("", "");
            } else {
                isLoggingIn = false;
            }
        }


    }

    /**
     * 登录事件监听
     */
    public LoginDialogListener loginListener = new LoginDialogListener() {
        /**
         * 登录点击回调
         *
         * @param type
         */
        @Override
        public void onLoginClick(Context context, String type) {
            log("点击登录" + type);
            // A click on the page starts the login with a null open type, while autoLogin passes
            // the token in that place.
            doLogin(null, type);
        }

        @Override
        public void onDisMiss() {
            log(" 取消登录");
            // Closing the login page counts as a cancel.
            notifyCancelLogin();
        }

        @Override
        public void onNoUiMiss() {

        }
    };

    /**
     * 按登录类型发起登录
     */
    private void doLogin(String openType, String loginType) {

        log(" login --- >");
        // Only a registered adapter starts a login. Then the type is recorded for the later
        // success or failure statistics, and index 2 (login start) is reported with the type. With
        // no adapter, only the flag is cleared and nothing is reported.
        AccountAdapter accountAdapter = adapterRegistry.find(loginType);
        log("type:" + loginType + " login adapter:" + accountAdapter);
        if (accountAdapter != null) {
            accountAdapter.login("", openType);
            log(" 统计打点 ：登录");
            lastLoginType = loginType;
            reportLoginEvent(2, loginType);

        } else {
            isLoggingIn = false;
        }
    }

    public boolean isUiShowing() {
        // Reports whether UiController can show the login UI. notifyCancelLogin, showLoginPage and
        // requestCancel each take a different path on it.
        return uiController.isShowing();
    }

    private void hideUi(String tag) {
        uiController.hide(tag);
    }

    private void dismissUi(String... tags) {
        uiController.dismiss(tags);
    }

    /**
     * 登录成功
     */
    public void onLoginSuccess(LoginResultBean response) {
        // 关闭所有登录相关UI
        dismissUi("loading_main_tag", "loading_login_tag");
        // The comparison runs before loginData is replaced, because getUserId reads the old
        // loginData, the stored JSON or the cache. Example: old id "u1" and new id "u1" give true,
        // and null new data gives false.
        LoginDateBean newData = response.getData();
        isSameUser = newData != null && TextUtils.equals(getUserId(), newData.getUserId());
        // Replaced even when the response has no data. In that case nothing is saved below, but
        // the flow still reports success.
        loginData = newData;
        log(" 更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            // Unlike the bind callbacks, the token is written even when it is empty.
            PreferenceStore.getInstance().putString("dbt_login_token", loginData.getToken());
            log(" loginSuccess token : " + (TextUtils.isEmpty(loginData.getToken()) ? "" : "***"));
            try {
                Gson gson = new Gson();
                PreferenceStore.getInstance().putString("dbt_login_userInfo", gson.toJson(loginData));
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        isLoggingIn = false;
        log(" 打点统计，登录成功");
        LoginManager2.getInstance().notifyLoginSucceeded();
        // Index 3 (login success) is labelled with lastLoginType, which the most recent doLogin or
        // noUiLogin recorded.
        reportLoginEvent(3, lastLoginType);
        // An account center that exists but is not showing is refreshed for the next time it
        // opens, and then every dialog is closed.
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.update("update");

        }
        uiController.dismissAll();

        // The map is emptied but kept, so getToken does not reload it and now relies on the stored
        // token only.
        if (cacheMap != null) {
            cacheMap.clear();
        }
        PreferenceStore.getInstance().putBoolean("account_login3_success", true);
    }


    /**
     * 登录失败
     */
    public void onLoginFail(String errorMs, String errorCode) {

        // Index 5 (login failed) carries the error message, then every dialog closes and another
        // login may start.
        log("loginFail 打点统计，登录失败");
        reportLoginStat(5, lastLoginType, errorMs);
        LoginManager2.getInstance().onLoginFailed(errorMs, errorCode);

        uiController.dismissAll();

        isLoggingIn = false;
    }

    /**
     * 更换成功回调
     *
     * @param response        请求的返回结果
     * @param bindMsg         更换前的原号码，为空时按绑定处理
     * @param autoCreateAccount 自动创建账号的标记 false:不是；true：是
     */
    public void onBindSuccessWithReplace(LoginResultBean response, String bindMsg, boolean autoCreateAccount) {

        // loginData is replaced even when null. The token is saved only when it is not empty, so a
        // response without a token keeps the stored one.
        log(" 更新用户信息 bindSuccess");
        loginData = response.getData();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                PreferenceStore.getInstance().putString("dbt_login_token", loginData.getToken());
            }
            try {
                Gson gson = new Gson();
                PreferenceStore.getInstance().putString("dbt_login_userInfo", gson.toJson(loginData));
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        isLoggingIn = false;
        // An empty bindMsg marks a plain bind, which reports index 6 and result "1". Otherwise
        // this is a replacement: index 8 is reported with bindMsg as the old number, and the
        // change result "1" is sent.
        if (TextUtils.isEmpty(bindMsg)) {
            log(" 绑定成功 统计打点");
            reportStat(6);
            LoginManager2.getInstance().notifyBindResult("1");
        } else {
            log(" 更换成功 统计打点");
            reportChangeEvent(8, autoCreateAccount, bindMsg);
            LoginManager2.getInstance().notifyPhoneOrEmailChanged("1");
        }
        // The account center is refreshed only when accounts exist, an activity is alive, and a
        // dialog exists that is not showing.
        if (getAccountList().size() == 0) {
            return;
        }
        if (findActivity() == null) {
            return;
        }
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.update("update");
        }
    }

    /**
     * 绑定成功回调
     *
     * @param response 绑定成功的返回结果
     */
    public void onBindSuccess(LoginResultBean response) {
        // A null bindMsg sends this into the plain bind branch of onBindSuccessWithReplace.
        onBindSuccessWithReplace(response, null, false);
    }

    /**
     * 绑定失败回调
     *
     * @param bindMsg 绑定失败时返回的信息
     */
    public void onBindFail(String bindMsg) {
        // Index 7 (bind failed); the message itself is passed on as the bind result.
        log(" 绑定失败 统计打点");
        reportStat(7);
        LoginManager2.getInstance().notifyBindResult(bindMsg);
    }


    /**
     * 更换失败
     *
     * @param oldNumber       更换前的原号码
     * @param autoCreateAccount 自动创建账号的标记 false:不是；true：是
     * @param bindMsg         更换时的返回的信息
     */
    public void onChangeFail(String oldNumber, boolean autoCreateAccount, String bindMsg) {
        // Index 9 (replace failed) is reported with the old number, and the message is forwarded
        // as the change result.
        log(" 更换失败 统计打点");
        reportChangeEvent(9, autoCreateAccount, oldNumber);
        LoginManager2.getInstance().notifyPhoneOrEmailChanged(bindMsg);
    }

    /**
     * Saves data the same way as the bind success path, but reports an unbind result of "1" and
     * sends no statistic.
     */
    public void onBindSuccessUpdate(LoginResultBean response) {
        log(" 更新用户信息 bindSuccess");
        loginData = response.getData();
        if (loginData != null) {
            if (!TextUtils.isEmpty(loginData.getToken())) {
                PreferenceStore.getInstance().putString("dbt_login_token", loginData.getToken());
            }
            try {
                Gson gson = new Gson();
                PreferenceStore.getInstance().putString("dbt_login_userInfo", gson.toJson(loginData));
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        isLoggingIn = false;
        log(" 解绑成功 ");
        LoginManager2.getInstance().notifyUnbindResult("1");
        if (getAccountList().size() == 0) {
            return;
        }
        if (findActivity() == null) {
            return;
        }
        if (userSecurityDialog != null && !userSecurityDialog.isShowing()) {
            userSecurityDialog.update("update");
        }
    }

    public void autoLogin() {
        if (findActivity() == null) {
            return;
        }
        // Logs in with the ATM type and the current token in the open type position. Without an
        // activity nothing happens and isLoggingIn is left as it is.
        doLogin(getToken(), LoginFormat.ATM.getLoginType());
    }

    /**
     * 取消登录
     */
    public void notifyCancelLogin() {
        log(" notifyCancelLogin");
        dismissUi("loading_main_tag");
        // Index 1 (dialog cancelled) is reported only when the login UI is available, so cancels
        // on the no-UI path are not counted.
        if (isUiShowing()) {
            log(" 统计打点 ：取消登录框");
            reportStat(1);
        }
        isLoggingIn = false;
        LoginManager2.getInstance().notifyLoginCancelled();

    }

    /**
     * The logout is asked of the server. Offline only closes the status dialogs and keeps the
     * local login. A failure shows a toast and reports index 11, and a success clears local data
     * and reports index 10.
     */
    public void logout() {
        GuestAccountManager.getInstance().logout(new LoginResultCallback() {
            @Override
            public void offLine() {
                log("用户离线");
                dismissUi("login_status_tag", "loading_login_tag");
            }

            @Override
            public void onFail(String msg, String code) {
                log("登出失败");
                dismissUi("login_status_tag", "loading_login_tag");
                LoginSdkFacade.getInstance().showToast(LoginSdkFacade.getInstance().getString("jh_dl_fail"));
                reportStat(11);
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                log("登出成功");
                // The data and stored token are cleared at once, before onLogout posts the offline
                // notice.
                clearLoginInfo();
                dismissUi("login_out_tag", "login_status_tag", "loading_login_tag");
                onLogout();
                reportStat(10);
            }
        });
    }

    public void onLogout() {
        // Posted to the main looper, so the notice and the dialog changes run on the UI thread
        // whatever thread the callback runs on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                log(" 开始退出登录");
                LoginManager2.getInstance().notifyOffline();
                dismissUi("user_security_tag", "loading_main_tag");

            }
        });
    }

    // 0：未登录或登录中，1：已登录，2：仅有缓存 token
    public int getLoginState() {
        // Example: with no login running, a stored token and loginData null after a restart, the
        // state is 2.
        if (isLoggingIn) {
            return 0;
        }
        if (!TextUtils.isEmpty(getToken()) && loginData != null) {
            return 1;
        }
        if (!TextUtils.isEmpty(getToken())) {
            return 2;
        }
        return 0;
    }

    private void reportStat(int eventType) {
        // eventType is an index into eventNames, so only 0 to 12 are valid.
        EventTracker.onNewEvent(eventNames[eventType], new int[]{1, 4});
    }

    public boolean isSameUser() {
        // Holds the result of the comparison made during the latest onLoginSuccess.
        return isSameUser;
    }

    public void notifyCloseAssociate() {
        notifyCloseBind("0");
    }

    /**
     * The stored user JSON is left in place, so getUserId can still return the previous id from it
     * after this.
     */
    private void clearLoginInfo() {
        log("清除登录信息");
        loginData = null;
        if (cacheMap != null) {
            cacheMap.clear();
        }
        // Writing "" rather than removing the key makes getToken go on to the cache map, which was
        // emptied just above if it had been loaded.
        PreferenceStore.getInstance().putString("dbt_login_token", "");
    }

    public void onTokenExpired() {
        // Local data is cleared and the expiry is reported even without an activity. The dialog
        // and index 12 (offsite login prompt) happen only when an activity is alive.
        isLoggingIn = false;
        log(" token 失效....");
        clearLoginInfo();
        LoginManager2.getInstance().onLoginExpired();
        if (!isActivityAlive()) {
            return;
        }
        dismissUi("user_security_tag", "loading_main_tag");
        uiController.showDialog(
                "login_offsite_tag", "", new ReLoginCallback() {
                    @Override
                    public void onReLogin() {
                        log(" 重新登录---");
                        // Re-login goes through login(), so its guard and the token check apply as
                        // usual.
                        login();
                    }

                    @Override
                    public void onDisMiss() {
                        log(" 关闭---");
                    }

                    @Override
                    public void onNoUiMiss() {

                        // Closing without UI is handled the same as closing the dialog.
                        onDisMiss();
                    }
                }
        );
        reportStat(12);
    }


    /**
     * findActivity already returns null for a finishing activity, so in practice this is true
     * whenever an activity is returned.
     */
    private boolean isActivityAlive() {
        Activity currentActivity = findActivity();
        return currentActivity != null && !currentActivity.isFinishing();
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result goes to at most one handler, which is then cleared. Later results are
        // dropped until setActivityResultHandler is called again.
        if (activityResultHandler != null) {
            activityResultHandler.onActivityResult(requestCode, resultCode, data);
            activityResultHandler = null;
        }
    }

    public void resetLoginCache() {
        // Clears loginCache only; the cacheMap that getToken already read is not touched here.
        loginCache.clear();
    }

    public UiController getUiController() {
        return uiController;
    }


    public AccountAdapter getActivityResultHandler() {
        if (activityResultHandler != null) {
            return activityResultHandler;
        }
        return null;
    }


    public AccountAdapter getAdapter(String type) {
        return adapterRegistry.find(type);
    }

    public void forwardToAdapter(String eventType, String payload) {
        // Only a RefreshableAdapter gets the payload. Any other adapter, or no adapter at all, is
        // ignored.
        AccountAdapter adapter = adapterRegistry.find(eventType);
        if (adapter instanceof RefreshableAdapter) {
            ((RefreshableAdapter) adapter).refresh(payload);
        }
    }

    public List<LoginAccountInfo> getAccountList() {
        // A new empty list stands for no session data, and showUserInfo and the bind callbacks
        // test its size for that.
        if (loginData != null) {
            return loginData.getAccountInfo();
        }
        return new ArrayList<>();
    }

    public LoginDateBean getLoginData() {
        // When loginData is null, the JSON is parsed again on every call and the result is not
        // stored, so loginData stays null. With no token, getUserInfoJson returns "" and so this
        // returns null.
        if (loginData == null) {
            String loginDateBeanStr = getUserInfoJson();
            if (!TextUtils.isEmpty(loginDateBeanStr)) {
                Gson gson = new Gson();
                return gson.fromJson(loginDateBeanStr, LoginDateBean.class);
            }
        }
        return loginData;
    }

    public String getUserId() {
        // Lookup order: loginData, then the stored JSON (read without checking the token), then
        // the cache map if it was loaded. When none of them has an id, the result is "".
        log(" getUserId");
        if (loginData != null) {
            return loginData.getUserId();
        }
        String loginDateBeanStr = PreferenceStore.getInstance().getString("dbt_login_userInfo", "");
        if (!TextUtils.isEmpty(loginDateBeanStr)) {
            Gson gson = new Gson();
            LoginDateBean bean = gson.fromJson(loginDateBeanStr, LoginDateBean.class);
            // Gson can return null for JSON text such as "null", and that case gives an empty id.
            if (bean == null) {
                return "";
            }
            return bean.getUserId();
        }
        if (cacheMap != null) {
            Object userIdCache = cacheMap.get("userId");
            if (userIdCache != null) {
                return (String) userIdCache;
            }
        }
        return "";
    }

    /**
     * Offline and failure both report "0". On success local data is cleared, and a removal or a
     * cancellation result "1" is reported depending on whether UI is available. Then every
     * cancellation, status and account dialog is closed before the success dialog shows.
     */
    public void requestCancel() {
        log(" 发起注销请求");
        GuestAccountManager.getInstance().cancelAccount(new LoginResultCallback() {
            @Override
            public void offLine() {
                log(" cancellationLogin offLine");
                LoginManager2.getInstance().notifyAccountCancelled("0");
                if (isActivityAlive()) {
                    dismissUi("login_status_tag", "loading_login_tag", "Cancellation_out_tag");
                }
            }

            @Override
            public void onFail(String msg, String code) {
                log(" 注销申请失败 ：code " + code + " msg : " + msg);
                LoginManager2.getInstance().notifyAccountCancelled("0");
                if (isActivityAlive()) {
                    dismissUi("login_status_tag", "loading_login_tag");
                    LoginSdkFacade.getInstance().showToast(LoginSdkFacade.getInstance().getString("jh_dl_fail"));
                }
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                log(" 注销申请成功");
                clearLoginInfo();
                if (isUiShowing()) {
                    LoginManager2.getInstance().notifyAccountRemoved();
                } else {
                    LoginManager2.getInstance().notifyAccountCancelled("1");
                }
                if (isActivityAlive()) {
                    dismissUi("Cancellation_out_tag", "Cancellation_sure_tag", "Cancellation_third_out_tag",
                            "Cancellation_third_sure_tag", "login_status_tag", "user_security_tag", "loading_login_tag");
                    log(" 弹出注销结果页面");
                    uiController.showDialog("cancellation_success_tag", "", null);
                }
            }
        });
    }

    /**
     * With no live activity or no adapter for the type nothing starts, and both flags are set
     * back. force skips the cached-token auto login.
     */
    public void noUiLogin(final String openType, final boolean force) {
        // The UI is set to non-dismissible for the whole attempt. Only the two early failure paths
        // here set it back.
        isLoggingIn = true;
        uiController.setDismissible(false);
        Activity currentActivity = findActivity();
        if (currentActivity == null) {
            isLoggingIn = false;
            uiController.setDismissible(true);
            return;
        }
        activityResultHandler = null;
        initAppKeys();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: with a stored token and force false, it auto-logs in with ATM. With
                // force true, the adapter for openType is used and still receives the stored
                // token.
                if (!TextUtils.isEmpty(getToken()) && !force) {
                    autoLogin();
                } else {
                    log(" noUiLogin --- >");
                    AccountAdapter accountAdapter = getAdapter(openType);
                    log("type:" + openType + " login adapter:" + accountAdapter);
                    if (accountAdapter != null) {
                        accountAdapter.login("", getToken());
                        log(" 统计打点 ：无界面登录");
                        lastLoginType = openType;
                        reportLoginEvent(2, openType);
                    } else {
                        isLoggingIn = false;
                        uiController.setDismissible(true);
                    }

                }
            }
        });
    }

    /**
     * Needs no activity. For the ATM type the stored token replaces the passed one, and the passed
     * token is used for other types. With no adapter, both flags are set back.
     */
    public void loginWithType(final String pathType, final String host, final String token) {
        isLoggingIn = true;
        uiController.setDismissible(false);
        AccountAdapter accountAdapter = getAdapter(pathType);
        if (accountAdapter != null) {
            String newToken = TextUtils.equals(LoginFormat.ATM.getLoginType(), pathType) ? getToken() : token;
            accountAdapter.login(host, newToken);
        } else {
            isLoggingIn = false;
            uiController.setDismissible(true);
        }
    }

    /**
     * Saves data like onLoginSuccess, but leaves isLoggingIn, isSameUser, the dialogs and the
     * statistics as they are.
     */
    public void onUpgradeSuccess(LoginResultBean response) {
        loginData = response.getData();
        log(" 升级更新用户信息 loginSuccess : " + loginData);
        if (loginData != null) {
            PreferenceStore.getInstance().putString("dbt_login_token", loginData.getToken());
            log(" loginSuccess token : " + (TextUtils.isEmpty(loginData.getToken()) ? "" : "***"));
            try {
                Gson gson = new Gson();
                PreferenceStore.getInstance().putString("dbt_login_userInfo", gson.toJson(loginData));
            } catch (Exception e) {
                log(" Exception : " + e);
            }
        }
        PreferenceStore.getInstance().putBoolean("account_login3_success", true);
    }


    /****
     * 上报登录事件
     * */
    private void reportLoginEvent(int event2Report, String loginSource) {
        // Start and success events have no error message, so an empty one is passed.
        reportLoginStat(event2Report, loginSource, "");
    }


    /**
     * 账号更换操作的统计上报。
     *
     * @param eventType       事件下标，对应 eventNames
     * @param isAutoAssociate 是否为自动关联账号创建操作，上报时 1 为自动关联，2 为非自动关联。
     * @param oldNumber   原账号的号码。
     */
    private void reportChangeEvent(int eventType, boolean isAutoAssociate, String oldNumber) {
        // Used with index 8 for a successful replacement and 9 for a failed one.
        HashMap<String, Object> props = new HashMap<>();
        props.put("type", isAutoAssociate ? 1 : 2);
        props.put("oldNum", oldNumber);
        EventTracker.onNewEvent(eventNames[eventType], props,
                new int[]{1, 4});
    }

    /**
     * reportStat, reportChangeEvent and reportLoginStat use indices into this array, so entries
     * must keep their positions.
     */
    private String[] eventNames = new String[]{
            "dbt_jh_login_dlg_show",        // 登录框展示次数（玩家）
            "dbt_jh_login_dlg_cancle",      // 登录框取消次数（玩家）
            "dbt_jh_login_start",           // 实际向服务端发起登录操作的次数（用户）
            "dbt_jh_login_success",         // 实际向服务端发起登录返回成功的次数（用户）
            "dbt_jh_login_cancle",          // 实际向服务端发起登录操作时，取消的次数（用户）
            "dbt_jh_login_failed",          // 实际向服务端发起登录返回失败的次数（用户）
            "dbt_jh_login_bind_success",		//账号中心绑定账号类型后成功的次数
            "dbt_jh_login_bind_failed",		//账号中心绑定账号类型后失败的次数
            "dbt_jh_login_replace_success",//账号中心更换绑定账号后成功的次数
            "dbt_jh_login_replace_failed", //账号中心更换绑定账号后失败的次数
            "dbt_jh_login_out_success", //账号中心点击退出登录返回成功的次数
            "dbt_jh_login_out_failed",	//账号中心点击退出登录返回失败的次数
            "dbt_jh_login_offsite",	//token 失效后弹出异地登录提示的次数
    };


    /**
     * The index from LoginTypeConverter.getTypeIndex is used directly, so only 0 to 9 can be
     * looked up here.
     */
    private String[] loginTypeNames = new String[]{
            "游客",
            "手机", // 手机登录
            "邮箱", // 邮箱登录
            "QQ", // QQ 登录
            "微信", // 微信登录
            "Facebook", // Facebook 登录
            "谷歌",
            "huawei",
            "Line",
            "谷歌游戏",
    };

    private void reportLoginStat(int eventType, String loginSource, String message) {
        HashMap<String, Object> props = new HashMap<>();
        int loginTypeIndex = LoginTypeConverter.getTypeIndex(loginSource);
        // An index of -1 is recorded with the name "auto".
        if (loginTypeIndex != -1) {
            props.put("name", loginTypeNames[loginTypeIndex]);
        } else {
            props.put("name", "auto");
        }
        if (eventType == 5) {
            props.put("error_msg", message);
        }

        // Success events also carry the user id. An open id is added only when there is exactly
        // one linked account and its id is not empty, so two linked accounts give no "_open_id".
        if (eventType == 3 && loginData != null) {
            props.put("_dbt_user_id", loginData.getUserId());
            if (loginData != null && loginData.getAccountInfo() != null && loginData.getAccountInfo().size() == 1) {
                String openId = loginData.getAccountInfo().get(0).getOpenId();
                if (!TextUtils.isEmpty(openId)) {
                    props.put("_open_id", openId);
                }
            }

        }
        EventTracker.onNewEvent(eventNames[eventType], props,
                new int[]{1, 4});
    }

    private void log(String log) {
        // Every message gets the same prefix, so this class's lines can be picked out of the
        // facade log.
        LoginSdkFacade.log("DAULoginManager ---" + log);
    }


}
