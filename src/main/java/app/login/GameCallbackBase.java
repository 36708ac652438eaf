/*
 * Turns login, bind, account and cloud-data events into calls on the static GameSdkBridge, fixing
 * the status code each one sends. Subclasses such as LoginManager2 override these methods and call
 * back into them through super to pick a variant. onSpecifyLogin and onCustomEvent do nothing here
 * and exist to be overridden. No state is held, so the methods can be called in any order.
 */
package app.login;

import com.common.common.utils.LoginTypeConverter;
import com.common.game.GameSdkBridge;

/**
 * 游戏回调基类，所有通知统一委托给 {@link GameSdkBridge}。
 */
public class GameCallbackBase {

    /** 通知游戏取消登录 */
    public void notifyLoginCancelled() {
        GameSdkBridge.sendLoginState(0);
    }

    /** 通知游戏登录失败 */
    public void notifyLoginError() {
        GameSdkBridge.sendLoginState(2);
    }

    /** 通知 game 登录成功 */
    public void notifyLoginSucceeded() {
        GameSdkBridge.sendLoginState(1);
    }

    /** 下载成功通知 */
    public void notifyDownloadSucceeded(String key, String value) {
        // Success and failure differ only in the flag given to LoginTypeConverter.loginTypeOf, 1
        // here and 0 in the failure variants; the converted value, not the raw int, reaches the
        // bridge.
        GameSdkBridge.sendDownload(LoginTypeConverter.loginTypeOf(1), key, value);
    }

    /** 上传成功通知 */
    public void notifyUploadSucceeded(String key) {
        GameSdkBridge.sendUpload(LoginTypeConverter.loginTypeOf(1), key);
    }

    /** 上传失败通知 */
    public void notifyUploadFailed(String key) {
        GameSdkBridge.sendUpload(LoginTypeConverter.loginTypeOf(0), key);
    }

    /** 下载失败通知 */
    public void notifyDownloadFailed(String key, String value) {
        GameSdkBridge.sendDownload(LoginTypeConverter.loginTypeOf(0), key, value);
    }
    /**
     * Login flag 1 carries the user info string; notifyLoginFailedWithReason uses flag 0 and puts
     * the reason in the same slot.
     */
    public void notifyLoginSuccessful(String userInfo){
        GameSdkBridge.sendLoginFlag(1, userInfo);
    }

    public void notifyTokenExpired(){
        // Shows the cancellation dialog, whereas notifyTokenExpiredWithUi only hides the UI.
        GameSdkBridge.showCancellationDialog();
    }

    public void notifyBindResult(String state){
        GameSdkBridge.sendBindResult(state);
    }

    public void notifyUnbindResult(String state){
        GameSdkBridge.sendUnbind(state);
    }

    public void onSpecifyLogin(int type) {
    }

    public void onCustomEvent(String eventName, String eventData){};

    public void notifyLoginFailedWithReason(String reason){
        GameSdkBridge.sendLoginFlag(0,reason);
    }

    public void notifyOffline(){
        GameSdkBridge.sendOffline();
    }
    public void notifyOfflineWithoutLogin(){
        GameSdkBridge.sendOfflineWithoutLogin();
    }

    public void notifyAccountRemoved(){
        GameSdkBridge.sendAccountRemoved();
    }

    public void notifyAccountCancelled(String state){
        GameSdkBridge.sendAccountCancelled(state);
    }

    public void notifyLoginStatus(String state){
        GameSdkBridge.sendLoginStatus(state);
    }

    public void notifyPhoneOrEmailChanged(String state){
        GameSdkBridge.sendPhoneOrEmailChanged(state);
    }

    public void  notifyLoginResult(int code, String userInfo){
        GameSdkBridge.sendLoginResult(code,userInfo);
    }

    public void notifyUserInfoMissing() {
        // Result code 3 with null user info, used by LoginManager2 when a switch-account or
        // no-session flow ends without user info.
        GameSdkBridge.sendLoginResult(3,null);
    }

    public void notifyUserCenterClosed(){
        GameSdkBridge.sendUserCenterClosed();
    }

    /**
     * The WithUi and Game variants pass the raw 1 or 0 flag straight to the bridge instead of
     * converting it through LoginTypeConverter.
     */
    public void notifyDownloadSucceededWithUi(String key,String value) {
        GameSdkBridge.sendDownloadWithUi(1,key,value);
    }

    public void notifyUploadFailedWithUi(String key){
        GameSdkBridge.sendUploadWithUi(0,key);
    }

    public void notifyDownloadFailedWithUi(String key,String value){
        GameSdkBridge.sendDownloadWithUi(0,key,value);
    }
    public void notifyDownloadSucceededGame(String key,String value){
        GameSdkBridge.sendDownloadGame(1,key,value);
    }
    public void notifyUploadSucceededWithUi(String key){
        GameSdkBridge.sendUploadWithUi(1,key);
    }

    public void notifyUploadSucceededGame(String key){
        GameSdkBridge.sendUploadGame(1,key);
    }
    public void notifyUploadFailedGame(String key){
        GameSdkBridge.sendUploadGame(0,key);
    }
    public void notifyDownloadFailedGame(String key,String value){
        GameSdkBridge.sendDownloadGame(0,key,value);
    }
    public void notifyTokenExpiredWithUi(){
        GameSdkBridge.hideUi();
    }
}
