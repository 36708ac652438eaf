/*
 * Declares every event the SDK reports to the game as an abstract method, so a concrete subclass
 * must implement each one before it can be instantiated. Apart from getStatusCode, which returns
 * an int, each is a void notification whose arguments carry the event's data. Subclasses log
 * through the two protected helpers, which write at info level under one shared tag or a pay-login
 * variant of it.
 */
package app.callback;

import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * What the SDK reports to the game: one method per event. GameCallbackBridge turns each into a
 * named callback for the host.
 */
public abstract class CallbackBase {

    /**
     * Shared base for both helpers' log tags.
     */
    private static final String TAG = "GameCallback";

    protected void logCallback(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Writes under "GameCallback-PayLogin", so pay and login lines can be filtered apart from the
     * rest.
     */
    protected void logPayLoginCallback(String msg) {
        Log.i(TAG + "-PayLogin", msg);
    }

    /**
     * These five are the only methods taking a list, each a List of Map<String, String>.
     */
    public abstract void onQryGivenGifts(List<Map<String, String>> list);
    public abstract void onFixOrdersByPlat(List<Map<String, String>> list);
    public abstract void onRestoreStatic(List<Map<String, String>> list);
    public abstract void onFailedOrdersByPlat(List<Map<String, String>> list);
    public abstract void onRefundProducts(List<Map<String, String>> list);
    /**
     * Payment and order events identify the order by a String id; onPayFinishDate also carries the
     * purchase token and a long date.
     */
    public abstract void onPayFailed(String orderId, String erroMsg);
    public abstract void onPlatPaySucceed(String orderId, String payJson);
    public abstract void onPayFinishDate(String productId, String orderId, String purchaseTime, String purchaseToken, long date, String error);
    public abstract void onNewOrderStarted(String orderId);
    public abstract void onSubscriptionResult(String pProductID, int iStatue, String expiresDate);
    /**
     * Ad, video and interstitial events report int codes, with onAdEcpm adding a double value and
     * onVideoPlayRecord a long time.
     */
    public abstract void onGdprInApp(int result, int adz, String msg);
    public abstract void onVideoPlayFlag(int flag);
    public abstract void onVideoPlayRecord(int adCacheType, long actionTime);
    public abstract void onAdEcpm(int adzType, double ecpm);
    public abstract void onVideoButtonStatus(int status);
    public abstract void onEeaLocationResult(boolean bEEAOrUnknow);
    public abstract void onInterstitialResult(int result);
    /**
     * No arguments: the call itself is the event.
     */
    public abstract void onInterstitialClose();
    public abstract void onRateApp();
    /**
     * Exchange-code and redeem results pair a status or code string with a message.
     */
    public abstract void onExchangeCodeVerify(String status, String msg);
    public abstract void onExchangeCodeConfirm(String status, String msg);
    public abstract void onCopyToDcimResult(int result);
    public abstract void onRedeemGetCode(String code, String msg);
    public abstract void onAigcAsk(String info, String msg);
    public abstract void onRedeemGetAllInfo(String code, String msg);
    public abstract void onRedeemVerifyCode(String code, String msg);
    public abstract void onRedeemOffCode(String code, String msg);
    public abstract void onAfterShareAppPlatform(int platType);
    public abstract void onCertification(int result);
    public abstract void onCertificationChecked(int used);
    /**
     * Download events: failure gives an int error code, and progress gives two byte counts, so 250
     * downloaded of 1000 total is a quarter done.
     */
    public abstract void onGoogleAssetDownloadSuccess(String intentId, String localPath);
    public abstract void onGoogleAssetDownloadFail(String intentId, int errorCode);
    public abstract void onDownloadProgress(String intentId, long totalBytes, long downloadBytes);
    public abstract void onImagePicked(String path);
    public abstract void onQrCodeCreated(String path);
    /**
     * User data and cloud archive results lead with an int code, then the key, type, id or data
     * strings.
     */
    public abstract void onLoginUploadUserData(int code, String key);
    public abstract void onLoginGetUserInfo(String json);
    public abstract void onLoginGetUserData(int code, String type, String data);
    public abstract void onUploadCloudArchive(int code, String msg, String data);
    public abstract void onPullCloudArchive(int code, String msg, String id, String data);
    public abstract void onAdsClick(int adzType);
    /**
     * Returns place names as strings followed by latitude and longitude as doubles.
     */
    public abstract void onLocationResult(int code, String countryCode, String province, String city, String district, double latitude, double longitude);
    public abstract void onLocationByIp(String countryCode, String plat);
    public abstract void onCameraAlbumPermission(boolean isHas);
    public abstract void onPhotoCameraAuthorization(int operation, int authorization);
    public abstract void onVideoShow(int flag);
    public abstract void onThirdSensitiveInfoChecked(String info);
    public abstract void onIsoCountryCode(String info);
    public abstract void onGameLogin(int flag, String userInfo);
    public abstract void onGameServiceUserInfo(int flag, String info);
    /**
     * Rank list results lead with an int result, then the score or list as a string.
     */
    public abstract void onRanklistQueryRank(int result, String score);
    public abstract void onRanklistQueryUserRankList(int result, String rankList);
    public abstract void onRanklistQueryRankList(int result, String rankList);
    public abstract void onRanklistAddRankData(int result, String rankList);
    public abstract void onUnzipPathResult(int result, String path);
    /**
     * Foreground and background switches take no arguments.
     */
    public abstract void onAppForeground();
    public abstract void onAppBackground();
    public abstract void onAppServerLogin(int result, String data);
    public abstract void onCheckTestMode(String code);
    /**
     * The one abstract method returning a value, so the subclass supplies a status rather than
     * receiving one.
     */
    public abstract int getStatusCode();
    /**
     * Watch events report int states, a long progress, and received file paths or messages as
     * strings.
     */
    public abstract void onEmptyWatchEvent(int event, int type, String param);
    public abstract void onWatchConnectInit(int state);
    public abstract void onWatchFileSendResult(int state);
    public abstract void onWatchCancelFileResult(int state);
    public abstract void onWatchFileSendProgress(long progress);
    public abstract void onWatchMessageSendResult(int state);
    public abstract void onWatchConnectState(int state);
    public abstract void onWatchFileReceived(String filePath);
    public abstract void onWatchMessageReceived(String msg);
    public abstract void onEmptyPayEvent(String orderId, String sign, String signature, long date);
    public abstract void onEmptyEvent();
    public abstract void onServerFileSelected(String filePath);
    /**
     * Screen size arrives as two ints, width then height.
     */
    public abstract void onScreenSizeChanged(int width, int height);
    /**
     * Login-server events: the NoUi variants mostly deliver a String result, the others an int
     * result or nothing.
     */
    public abstract void onServerNoUiLogin(String result);
    public abstract void onServerLoginResult(int result);
    public abstract void onServerLoginStateExit();
    public abstract void onServerLoginUserOver();
    public abstract void onServerLoginStateInvalid();
    public abstract void onServerLoginGetData(int result, String name, String json);
    public abstract void onServerLoginUploadData(int result, String key);
    public abstract void onServerNoUiLoginAccountExit();
    public abstract void onServerNoUiLoginBind(String result);
    public abstract void onServerNoUiLoginUnBind(String result);
    public abstract void onServerNoUiLoginUpdatePhoneMail(String result);
    public abstract void onServerNoUiTokenInvalid();
    public abstract void onServerNoUiLoginUserCenterClose();
    public abstract void onServerNoUiGetCustomData(String result, String name, String json);
    public abstract void onServerNoUiUploadCustomData(String state, String key);
    /**
     * Certification need is reported as an int result, like onCertification.
     */
    public abstract void onNeedCertification(int result);
    public abstract void onServerNoUiLogout(String result);
}
