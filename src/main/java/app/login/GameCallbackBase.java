package app.login;

import com.common.common.utils.LoginTypeConverter;
import com.common.game.GameSdkBridge;

/**
 * 游戏回调基类，所有通知统一委托给 {@link GameSdkBridge}。
 */
public class GameCallbackBase {

    /** 通知游戏取消登录 */
    public void notifyLoginCancelled() {
        // Login state codes sent to the game: 0 cancelled, 1 succeeded, 2 failed.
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
    public void notifyDownloadSucceeded(String error, String ob) {
        // The converter is given 1 for success and 0 for failure; the plain, WithUi and Game
        // download and upload variants all keep this 1/0 convention.
        GameSdkBridge.sendDownload(LoginTypeConverter.loginTypeOf(1), error, ob);
    }

    /** 上传成功通知 */
    public void notifyUploadSucceeded(String error) {
        GameSdkBridge.sendUpload(LoginTypeConverter.loginTypeOf(1), error);
    }

    /** 上传失败通知 */
    public void notifyUploadFailed(String error) {
        GameSdkBridge.sendUpload(LoginTypeConverter.loginTypeOf(0), error);
    }

    /** 下载失败通知 */
    public void notifyDownloadFailed(String error1, String ob) {
        GameSdkBridge.sendDownload(LoginTypeConverter.loginTypeOf(0), error1, ob);
    }
    public void notifyLoginSuccessful(String ob){
        GameSdkBridge.sendLoginFlag(1, ob);
    }

    public void notifyTokenExpired(){
        GameSdkBridge.showCancellationDialog();
    }

    public void notifyBindResult(String error){
        GameSdkBridge.sendBindResult(error);
    }

    public void notifyUnbindResult(String error){
        GameSdkBridge.sendUnbind(error);
    }

    /**
     * Empty hook; subclasses override it to start a login of the given type.
     */
    public void onSpecifyLogin(int type) {
    }

    /**
     * Empty hook; subclasses that override it may still call it safely.
     */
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

    public void notifyAccountCancelled(String error){
        GameSdkBridge.sendAccountCancelled(error);
    }

    public void notifyLoginStatus(String error){
        GameSdkBridge.sendLoginStatus(error);
    }

    public void notifyPhoneOrEmailChanged(String error){
        GameSdkBridge.sendPhoneOrEmailChanged(error);
    }

    public void  notifyLoginResult(int error, String ob){
        GameSdkBridge.sendLoginResult(error,ob);
    }

    public void notifyUserInfoMissing() {
        // Result code 3 with no payload marks that user info was unavailable.
        GameSdkBridge.sendLoginResult(3,null);
    }

    public void notifyUserCenterClosed(){
        GameSdkBridge.sendUserCenterClosed();
    }

    public void notifyDownloadSucceededWithUi(String error1,String error) {
        GameSdkBridge.sendDownloadWithUi(1,error1,error);
    }

    public void notifyUploadFailedWithUi(String error){
        GameSdkBridge.sendUploadWithUi(0,error);
    }

    public void notifyDownloadFailedWithUi(String error1,String error){
        GameSdkBridge.sendDownloadWithUi(0,error1,error);
    }
    public void notifyDownloadSucceededGame(String error1,String error){
        GameSdkBridge.sendDownloadGame(1,error1,error);
    }
    public void notifyUploadSucceededWithUi(String error){
        GameSdkBridge.sendUploadWithUi(1,error);
    }

    public void notifyUploadSucceededGame(String error){
        GameSdkBridge.sendUploadGame(1,error);
    }
    public void notifyUploadFailedGame(String error){
        GameSdkBridge.sendUploadGame(0,error);
    }
    public void notifyDownloadFailedGame(String error1,String error){
        GameSdkBridge.sendDownloadGame(0,error1,error);
    }
    public void notifyTokenExpiredWithUi(){
        // When the UI is showing, token expiry only hides the UI instead of showing the
        // cancellation dialog.
        GameSdkBridge.hideUi();
    }
}
