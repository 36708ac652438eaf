/*
 * Singleton facade between the game and the login SDK. Game calls such as login, switch, bind,
 * upload and pull are logged and handed to LoginManager or ThirdPartyLoginSdk, while overridden
 * callbacks decide which GameSdkBridge variant the game hears. That choice rests on two mode
 * flags, noUiLogin and switchAccountMode, checked in that order, and then on whether LoginManager
 * reports its UI showing. The flags change only through their setters and are cleared by
 * doLoginResetState and loginWithoutUi. The login entry points share lastLoginTime to drop repeat
 * calls made within one second.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.account.bean.LoginDateBean;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.LoginFormat;
import com.common.common.UserApp;
import com.common.common.login.UserInfo;
import com.common.common.utils.LoginTypeConverter;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import app.login2.GuestAccountManager;
import app.login2.LoginSdkFacade;
import loginsdk.ThirdPartyLoginSdk;

public class LoginManager2 extends GameCallbackBase {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LoginManager2 instance;
    /**
     * Never assigned, so getPendingToken always returns null.
     */
    private String pendingToken;

    private void log(String msg){
        LoginSdkFacade.log("LoginManager ---"+msg);
    }
    /**
     * Milliseconds of the last accepted login request, shared by doLogin, doLoginOrSwitch and
     * doLoginResetState; because it starts at 0, the first call always passes the one-second
     * check.
     */
    private long lastLoginTime=0;

    /** 无UI 登录 */
    private boolean noUiLogin=false;
    /** 切换账号*/
    private boolean switchAccountMode =false;

    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) { // 防止多线程竞争
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new LoginManager2();
                }
            }
        }
        return instance;
    }
    /**
     * 登录
     */
    public void doLogin() {
        log("游戏调用： doLogin");
        // Throttle: with the last accepted call at 4500 ms, a call at 5000 ms gives a diffTime of
        // 500 and is dropped. lastLoginTime is not updated on a drop, so the window always runs
        // from the last accepted call.
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        LoginManager.getInstance().login();
    }

    /**
     * 第三方登录
     *
     * @param type        登录类型
     * @param openID      第三方uid
     * @param accessToken 第三方token
     * @param name        第三方用户名称
     */
    public void loginWithThirdParty(String type, String openID, String accessToken, String name) {
        ThirdPartyLoginSdk.getInstance().loginThirdParty(type, openID, accessToken, name);
    }

    /**
     * 处理 Activity 结果回调
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下载游戏数据成功回调
     */
    @Override
    public void notifyDownloadSucceededGame(String key,String value) {
        log("----- 通知游戏下载数据成功 key " + key + " ,value " + value);
        // Switch mode takes precedence over UI state. Each branch reaches the base class through
        // super, because an unqualified call to notifyDownloadSucceededGame would re-enter this
        // override.
        if (switchAccountMode){
            super.notifyDownloadSucceededWithUi(key, value);
        }else {
            if (LoginManager.getInstance().isUiShowing()) {
                super.notifyDownloadSucceededGame(key, value);
            } else {
                super.notifyDownloadSucceeded(key, value);
            }
        }
    }

    /**
     * 下载游戏数据失败回调
     */
    @Override
    public void notifyDownloadFailedGame(String key,String value) {
        log("----- 通知游戏下载数据失败 key " + key);
        // Mirrors the success routing: switch mode gets the WithUi variant, a showing UI the Game
        // variant, and otherwise the plain failure converted through LoginTypeConverter.
        if (switchAccountMode){
            super.notifyDownloadFailedWithUi(key,value);
        }else {
            if (LoginManager.getInstance().isUiShowing()) {
                super.notifyDownloadFailedGame(key, value);
            } else {
                super.notifyDownloadFailed(key, value);
            }
        }
    }

    /**
     * 无UI登录，107、108、111 走指定登录
     */
    public void loginByOtherType(int type) {
        log("游戏调用无Ui登录： serverLoginAppOtherType type = " + type);
        // type is boxed to Integer, so contains compares by value. 107, 108 and 111 go to
        // onSpecifyLogin; any other code is converted with loginTypeOf and started with false as
        // the second argument.
        if (Arrays.asList(107, 108, 111).contains(type)){
            onSpecifyLogin(type);
        }else{
            LoginManager.getInstance().noUiLogin(LoginTypeConverter.loginTypeOf(type), false);
        }
    }

    public UserInfo getUserInfo() {
        log("兼容1.0、1.5，获取用户信息");
        return LoginManager.getInstance().getUserInfo();
    }

    public void unbindThirdParty(String type, String openID, String accessToken) {
        ThirdPartyLoginSdk.getInstance().unbindThirdParty(type, openID, accessToken);
    }

    /**
     * 区分登录和切换账号
     */
    public void doLoginOrSwitch(boolean isSwitch) {
        // Uses the same one-second throttle and shared timestamp as doLogin, so a doLogin followed
        // quickly by this call drops the second call.
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        // Login state 1 forces the switch path even when isSwitch is false, so calling this while
        // logged in opens the login page instead of logging in again.
        if (isSwitch||LoginManager.getInstance().getLoginState()==1) {
            log("游戏调用："+"切换账号");
            LoginManager.getInstance().showLoginPage(false);
        }else {
            log("游戏调用："+"，执行登录逻辑");
            LoginManager.getInstance().login();
        }
    }

    /**
     * 修改手机或者邮箱的结果回调
     */
    @Override
    public void notifyPhoneOrEmailChanged(String status) {
        // The result reaches the game only while the SDK UI is hidden; while the UI shows, the
        // status is dropped and nothing is sent.
        if (!LoginManager.getInstance().isUiShowing()) {
            log("修改手机或者邮箱的结果回调是：" + status);
            super.notifyPhoneOrEmailChanged(status);
        }
    }

    /**
     * 注销调用结果回调
     */
    @Override
    public void notifyAccountCancelled(String status) {
        // Same gate as notifyPhoneOrEmailChanged: the status is dropped while the UI is showing.
        if (!LoginManager.getInstance().isUiShowing()) {
            log("注销调用结果状态回调是：" + status);
            super.notifyAccountCancelled(status);
        }
    }

    /**
     * 自定义事件回调，同时转发给 LoginManager
     */
    @Override
    public void onCustomEvent(String eventName, String eventData) {
        // The base hook does nothing, so the event in effect goes only to
        // LoginManager.forwardToAdapter.
        super.onCustomEvent(eventName, eventData);
        LoginManager.getInstance().forwardToAdapter(eventName, eventData);
    }

    /**
     * 上传游戏数据结果回调 ,上传数据失败
     */
    @Override
    public void notifyUploadFailedWithUi(String key) {
        log("----- 通知游戏上传数据失败 key " + key);
        // Upload routing pairs the variants differently from download: switch mode sends the Game
        // variant, a showing UI the WithUi variant, and otherwise the plain failure converted
        // through LoginTypeConverter.
        if (switchAccountMode){
            super.notifyUploadFailedGame(key);
        }else {
            if (LoginManager.getInstance().isUiShowing()) {
                super.notifyUploadFailedWithUi(key);
            } else {
                super.notifyUploadFailed(key);
            }
        }
    }

    /**
     * 上传游戏数据结果回调 ,上传数据成功
     */
    @Override
    public void notifyUploadSucceededWithUi(String key) {
        log("----- 通知游戏上传数据成功 key " + key);
        // Same routing as notifyUploadFailedWithUi, with the success flag.
        if (switchAccountMode){
            super.notifyUploadSucceededGame(key);
        }else {
            if (LoginManager.getInstance().isUiShowing()) {
                super.notifyUploadSucceededWithUi(key);
            } else {
                super.notifyUploadSucceeded(key);
            }
        }
    }

    /**
     * 获取当前SDK内登录状态
     */
    public int getLoginState() {
        // State 1 is the only value this class treats as logged in; exitLogin, logoutAccount,
        // bindVisitorAccount and getUserInfoJson all gate on it.
        int state = LoginManager.getInstance().getLoginState();
        log("游戏调用： 获取登录状态: " + state);
        return state;
    }


    /**
     * 初始化
     */
    public void init(Context application) {
        // Only resets LoginManager's login cache; no other setup happens here.
        LoginManager.getInstance().resetLoginCache();
    }

    /**
     * 登录失效掉线回调
     */
    public void onLoginExpired() {
        log("登陆失效掉线回调");
        // With the UI showing, the bridge only hides it; otherwise notifyTokenExpired shows the
        // cancellation dialog.
        if (LoginManager.getInstance().isUiShowing()) {
            super.notifyTokenExpiredWithUi();
        } else {
            notifyTokenExpired();
        }
    }
    /**
     * 解绑账号结果回调
     */
    @Override
    public void notifyUnbindResult(String status) {
        if (!LoginManager.getInstance().isUiShowing()) {
            log("解绑账号结果回调：" + status);
            super.notifyUnbindResult(status);
        }
    }

    /**
     * 登录成功回调
     */
    @Override
    public void notifyLoginSucceeded() {
        log("----- 通知游戏登录成功");
        // Either mode flag hands off to reportLoginSuccess, which sends the user info. Otherwise a
        // showing UI gets login state 1 and a hidden one gets the status string "1".
        if (noUiLogin || switchAccountMode){
            reportLoginSuccess();
        }else if (LoginManager.getInstance().isUiShowing()) {
            super.notifyLoginSucceeded();
        }else {
            super.notifyLoginStatus("1");
        }

    }

    /**
     * 登录取消
     */
    @Override
    public void notifyLoginCancelled() {
        log("通知游戏取消登录");
        // noUiLogin is checked first, so with both flags set the game receives a failure reason
        // rather than a login result.
        if (noUiLogin){
            super.notifyLoginFailedWithReason("取消登录");
        }else if (switchAccountMode) {
            // Cancelling a switch while still logged in reports result 1 with the current user's
            // info, meaning the old account stays. With no session it reports result 3.
            if (LoginManager.getInstance().getLoginState() == 1) {
                super.notifyLoginResult(1,getUserInfo().toString(UserApp.curApp()));
            }else {
                super.notifyUserInfoMissing();
            }
        }else if (LoginManager.getInstance().isUiShowing()) {
            // Outside both modes the outcome is login state 0 when the UI shows, or status "0"
            // when it does not.
            super.notifyLoginCancelled();
        }else  {
            super.notifyLoginStatus("0");
        }

    }


    /**
     * 主动退出登录
     */
    public void exitLogin() {
        log("游戏调用退出登录,当前登录状态: " + LoginManager.getInstance().getLoginState());
        // Logout runs only when logged in; in any other state the call does nothing and sends no
        // callback.
        if (LoginManager.getInstance().getLoginState()==1) {
            LoginManager.getInstance().logout();
        }
    }


    public String getPendingToken() {
        return pendingToken;
    }

    /**
     * 检查是否登陆的是游客
     */
    public void bindVisitorAccount() {
        log("游戏调用： 游客账号绑定三方账号登录");
        if (LoginManager.getInstance().getLoginState()==1) {
            LoginDateBean loginData = LoginManager.getInstance().getLoginData();
            // Only a logged-in visitor account may bind. The refresh flag is set on
            // GuestAccountManager before the login page opens with true.
            if (loginData != null && loginData.getUserInfo() != null && loginData.getUserInfo().isVisitorFlag()) {
                GuestAccountManager.getInstance().setNeedUserIdRefresh(true);
                LoginManager.getInstance().showLoginPage(true);
                return;
            }
        }
        // Every other case reports a login error, which the base sends as login state 2. That
        // covers not being logged in, missing login data or user info, and a non-visitor account.
        log("游戏调用： 游客账号绑定三方账号登录失败，登录状态或登录账号异常");
        notifyLoginError();
    }

    /**
     * 通知游戏注销
     */
    @Override
    public void notifyAccountRemoved() {
        // Unlike the bind and account-cancel callbacks, removal is forwarded whatever the UI
        // state.
        log("----- 通知游戏注销");
        super.notifyAccountRemoved();
    }

    /**
     * 通知游戏下线
     */
    @Override
    public void notifyOffline() {
        log("----- 通知游戏下线");
        // A showing UI gets sendOffline; otherwise the game gets sendOfflineWithoutLogin.
        if (LoginManager.getInstance().isUiShowing()){
            super.notifyOffline();
        }else {
            super.notifyOfflineWithoutLogin();
        }
    }

    /**
     * 获取当前支持的登录类型
     */
    public String getSupportedLoginTypes() {
        List<LoginSupportItemInfo> list = LoginSdkFacade.getInstance().getSupportedTypes();
        // Gson serializes the list to a JSON array string, which is logged and returned.
        String json = new Gson().toJson(list);
        log("游戏获取当前支持的登录类型："+json);
        return json;
    }


    /**
     * 重置无UI登录和切换账号标记后登录
     */
    public void doLoginResetState() {
        log("游戏调用： doLogin");
        // Same throttle as doLogin. The flags are cleared only after the check passes, so a
        // dropped call leaves both modes as they were.
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        setNoUiLogin(false);
        setSwitchAccountMode(false);
        LoginManager.getInstance().login();
    }

    /**
     * 返回已登录用户信息数据，未登录时返回空串
     */
    public String getUserInfoJson() {
        // Returns an empty string, not null, for any state other than 1.
        int loginState = LoginManager.getInstance().getLoginState();
        log("游戏调用 获取用户信息,当前登录状态："+loginState);
        if (loginState==1){
            return LoginManager.getInstance().getUserInfoJson();
        }else {
            return "";
        }
    }

    /**
     * 绑定账号结果回调
     */
    @Override
    public void notifyBindResult(String status){
        if (!LoginManager.getInstance().isUiShowing()) {
            log("绑定账号结果回调：" + status);
            super.notifyBindResult(status);
        }
    }

    /**
     * 是否切换账号模式
     *
     * @param switchAccountMode true为切换账号
     */
    public void setSwitchAccountMode(boolean switchAccountMode) {
        this.switchAccountMode = switchAccountMode;
    }

    /**
     * 游戏客户端发起指定登录
     * @param specify 107 FB
     *                108 GOOGLE
     *                111  GOOGLE_GAME_SERVICE
     */
    @Override
    public void onSpecifyLogin(int specify) {
        super.onSpecifyLogin(specify);
        log("兼容1.0 调用指定登录 specify = "+specify);
        // type stays empty for any code other than 107, 108 or 111, and the isEmpty check then
        // only logs. The second argument to noUiLogin is true when a session is already active.
        String type="";
        if (specify==107){
            type = LoginFormat.FB.getLoginType();
        }else if (specify==108){
            type = LoginFormat.GOOGLE.getLoginType();
        }else if (specify==111){
            type = LoginFormat.GOOGLE_GAME_SERVICE.getLoginType();;
        }
        if (!TextUtils.isEmpty(type)) {
            int loginState = LoginManager.getInstance().getLoginState();
            LoginManager.getInstance().noUiLogin(type,loginState==1);
        }else {
            log("specify 不是 107、108、111");
        }

    }

    /**
     * 清除登陆状态本地缓存
     */
    public void clearLoginCache() {
        // Delegates to LoginCacheCleaner, which blanks the three cached login preference values.
        LoginCacheCleaner.clearLoginCache();
    }

    /**
     * 是否用无UI 登录
     */
    public void setNoUiLogin(boolean noUi) {
        noUiLogin = noUi;
    }

    /**
     * 无Ui、网络登录
     */
    public void loginWithoutUi(String type, String openID, String accessToken) {
        log("游戏调用无Ui登录： serverNoUiLoginApp type = " + type);
        // Both mode flags are cleared first, so the outcome of this login is routed by UI
        // visibility alone. The type string is normalized before it reaches
        // LoginManager.loginWithType.
        setNoUiLogin(false);
        setSwitchAccountMode(false);
        LoginManager.getInstance().loginWithType(LoginTypeConverter.normalizeLoginType(type), openID, accessToken);
    }

    /**
     * 登录失败
     */
    public void onLoginFailed(String reason,String status) {
        log("----- 通知游戏登录失败");
        // Precedence: noUiLogin, then switchAccountMode, then a showing UI, then status. Without
        // UI or modes, "-2" and "-3" pass through unchanged and anything else becomes "2"; for
        // example, status "-1" is sent as "2".
        if (noUiLogin) {
            super.notifyLoginFailedWithReason(reason);
        }else if (switchAccountMode){
            super.notifyUserInfoMissing();
        }else if (LoginManager.getInstance().isUiShowing()) {
            super.notifyLoginError();
        }else if ("-2".equals(status)||"-3".equals(status)){
            super.notifyLoginStatus(status);
        }else {
            super.notifyLoginStatus("2");
        }
    }
    /**
     * Sends the payload of a successful login only when a mode flag is set; with neither set it
     * does nothing. notifyLoginSucceeded therefore calls it only in those modes.
     */
    public void reportLoginSuccess(){
        UserInfo loginUserInfo = getUserInfo();
        if (noUiLogin){
            if ( loginUserInfo!=null){
                String msg = loginUserInfo.toString(UserApp.curApp());
                log("兼容1.0 登入成功:"+msg);
                super.notifyLoginSuccessful(msg);
            }else {
                // In no-UI mode, a null user info becomes a failure reason rather than a success
                // flag.
                super.notifyLoginFailedWithReason("userInfo is null");
            }
        }else if (switchAccountMode){
            if ( loginUserInfo!=null){
                String msg = loginUserInfo.toString(UserApp.curApp());
                log("兼容1.5 登入成功:"+msg);
                // In switch mode, result 1 means the same user logged in again and 2 means a
                // different user; a null user info gives result 3 instead.
                if (LoginManager.getInstance().isSameUser()){
                    super.notifyLoginResult(1,msg);
                }else {
                    super.notifyLoginResult(2,msg);
                }
            }else {
                super.notifyUserInfoMissing();
            }
        }
    }


    /**
     * 第三方绑定
     *
     * @param type        类型
     * @param openID      uId
     * @param accessToken token
     * @param name        用户名字
     */
    public void bindThirdParty(String type, String openID, String accessToken, String name) {
        ThirdPartyLoginSdk.getInstance().bindThirdParty(type,openID,accessToken,name);
    }

    /**
     * 注销登录
     */
    public void logoutAccount() {
        int loginState = LoginManager.getInstance().getLoginState();
        log("游戏调用注销登录,当前登录状态: " + loginState);
        if (loginState == 1) {
            // Unlike exitLogin, which calls logout, this calls requestCancel, and only when logged
            // in.
            LoginManager.getInstance().requestCancel();
        }
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        // Goes through doLoginOrSwitch, so it shares the one-second throttle with the login calls.
        doLoginOrSwitch(true);
    }


    /**
     * 获取游戏数据
     *
     * @param type      类型
     */
    public void getGameData(String type) {
        log("游戏调用： 获取数据 key:" + type);
        // The type argument is the data key; it is passed unchanged to pullGameInfo.
        LoginManager.getInstance().pullGameInfo(type);
    }


    /**
     * 关闭用户中心界面回调
     */
    @Override
    public void notifyUserCenterClosed() {
        log("----- 通知游戏关闭用户中心");
        super.notifyUserCenterClosed();
    }


    /**
     * 显示用户数据
     */
    public void showUserInfo(boolean fromGame) {
        log("游戏调用： showUserInfo extra: " + fromGame);
        // fromGame is passed unchanged to LoginManager.showUserInfo.
        LoginManager.getInstance().showUserInfo(fromGame);
    }


    /**
     * 上传用户数据
     * @param type       类型
     * @param param      参数
     */
    public void uploadUserData(String type, String param) {
        log("游戏调用： 上传用户数据 key:" + type + " value:" + param);
     // type is the key and param the value; both are logged and passed unchanged to
     // uploadGameInfo.
     LoginManager.getInstance().uploadGameInfo(type, param);
    }
}
