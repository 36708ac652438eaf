/*
 * Turns platform-side events (payments, ads, login, redeem codes, asset downloads, location, watch
 * links and more) into named callbacks for a host object, through a single shared instance of a
 * CallbackBase subclass. Each override packs its arguments into a fresh HashMap under fixed string
 * keys and passes it, with a fixed callback name, to sendMapCallback; list results go unchanged
 * through sendListCallback. Both helpers look up the host from ActivityTemplateManager on every
 * call and cast it to GameCommonCallback, so the host must be registered there before any event
 * arrives. Logging goes through the inherited logPayLoginCallback for pay and login events and
 * logCallback for the rest; a few overrides only log or do nothing.
 */
package app.callback;

import com.common.common.act.v2.ActivityTemplateManager;
import com.common.game.GameCommonCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only state is the singleton reference; the host is fetched fresh for each callback and never
 * stored, so swapping the host in ActivityTemplateManager takes effect on the next event.
 */
public class GameCallbackBridge extends CallbackBase {

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it another
     * thread could see a non-null reference to an object whose construction is not yet visible.
     */
    private static volatile GameCallbackBridge instance;

    /**
     * Private so getInstance is the only way to obtain an instance.
     */
    private GameCallbackBridge() {}

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both saw null from each creating a separate
     * bridge.
     */
    public static GameCallbackBridge getInstance() {
        if (instance == null) {
            synchronized (GameCallbackBridge.class) {
                if (instance == null) {
                    instance = new GameCallbackBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Static and stateless: the list is handed to the host as-is, with no copy or filtering. If
     * the registered host does not implement GameCommonCallback, the cast throws
     * ClassCastException and the callback is lost.
     */
    public static void sendListCallback(String callbackName, List<Map<String, String>> list) {
        ((GameCommonCallback) ActivityTemplateManager.getInstance().getHost()).commonCallbackByList(callbackName, list);
    }

    /**
     * Same lookup and cast as sendListCallback. The map's keys are the only contract with the
     * host, so renaming a key here breaks whichever host handler reads it by that name.
     */
    public static void sendMapCallback(String callbackName, HashMap<String, Object> map) {
        ((GameCommonCallback) ActivityTemplateManager.getInstance().getHost()).commonCallbackByMap(
                callbackName, map);
    }

    @Override
    public void onQryGivenGifts(List<Map<String, String>> list) {
        // List-style results carry no per-field keys here; the host receives the list exactly as
        // the caller built it.
        sendListCallback("getQryGivenGiftCallback", list);
    }

    //补充订单回调
    @Override
    public void onFixOrdersByPlat(List<Map<String, String>> list) {
        sendListCallback("getFixOrdersByPlatCallback", list);
    }

    //根据平台补偿订单回调
    @Override
    public void onRestoreStatic(List<Map<String, String>> list) {
        sendListCallback("startRestoreStaticCallback", list);
    }

    @Override
    public void onFailedOrdersByPlat(List<Map<String, String>> list) {
        sendListCallback("getFailedOrdersByPlatCallback", list);
    }

    @Override
    public void onRefundProducts(List<Map<String, String>> list) {
        sendListCallback("getRefundProductCallback", list);
    }

    /**
     * Pay failures are logged through the pay/login log, not the general one; the erroMsg argument
     * is sent under the key msg, not under its parameter name.
     */
    @Override
    public void onPayFailed(String orderId, String erroMsg) {
        logPayLoginCallback("payFailedCallback, orderId:" + orderId + ",erroMsg:" + erroMsg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("msg", erroMsg);
        sendMapCallback("payFailedCallback", map);
    }

    @Override
    public void onPlatPaySucceed(String orderId, String payJson) {
        logPayLoginCallback("platSucceedCallback, orderId:" + orderId + ",json:" + payJson);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // The raw payJson string goes under json without parsing, so the host must decode it
        // itself.
        map.put("json", payJson);
        sendMapCallback("platSucceedCallback", map);
    }

    /**
     * Only logs the finish date; none of the product, order, token or error arguments reach the
     * host, and no host callback is sent.
     */
    @Override
    public void onPayFinishDate(String productId, String orderId, String purchaseTime,
            String purchaseToken, long date, String error) {
        logPayLoginCallback("Pay finishDate:" + date);
    }

    @Override
    public void onNewOrderStarted(String orderId) {
        logPayLoginCallback("startNewOrderCallback, orderId:" + orderId);
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        sendMapCallback("startNewOrderCallback", map);
    }

    @Override
    public void onSubscriptionResult(String pProductID, int iStatue, String expiresDate) {
        logPayLoginCallback("getSubscriptionResultCallBack, pProductID:" + pProductID + ",iStatue:" + iStatue
                + ",expiresDate:" + expiresDate);
        HashMap<String, Object> map = new HashMap<>();
        map.put("pProductID", pProductID);
        map.put("iStatue", iStatue);
        map.put("expiresDate", expiresDate);
        sendMapCallback("getSubscriptionResultCallBack", map);
    }

    /**
     * Logs only; the result, adz and msg values are dropped and the host gets nothing.
     */
    @Override
    public void onGdprInApp(int result, int adz, String msg) {
        logCallback("showGDPRInAppCallback, 暂无需求，暂不实现");
    }

    // 视频播放
    public void sendVideoPlayResult(int adCacheType, int result) {
        logCallback("视频播放回调, videoFlag:" + adCacheType + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", adCacheType);
        map.put("result", result);
        sendMapCallback("afterVideo", map);
    }

    /**
     * Always reports result 1, whatever the flag; flag 3 becomes {videoFlag: 3, result: 1} under
     * afterVideo.
     */
    @Override
    public void onVideoPlayFlag(int flag) {
        sendVideoPlayResult(flag, 1);
    }

    /**
     * Always reports result 0 and forwards the caller's timestamp; adCacheType 2 at time 1000
     * becomes {videoFlag: 2, result: 0, actionTime: 1000}.
     */
    @Override
    public void onVideoPlayRecord(int adCacheType, long actionTime) {
        sendVideoPlayRecord(adCacheType, 0, actionTime);
    }

    public void sendVideoPlayRecord(int adCacheType, int result, long actionTime) {
        // The log line leaves out actionTime, so log output alone cannot tell this call apart from
        // sendVideoPlayResult with the same flag and result.
        logCallback("视频播放回调, videoFlag:" + adCacheType + ",result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", adCacheType);
        map.put("result", result);
        map.put("actionTime", actionTime);
        sendMapCallback("afterVideo", map);
    }

    //返回广告ecpm回调
    @Override
    public void onAdEcpm(int adzType, double ecpm) {
        logCallback("adECPMCallBack, adzType:" + adzType + " ecpm:" + ecpm);
        HashMap<String, Object> map = new HashMap<>();
        map.put("adzType", adzType);
        map.put("ecpm", ecpm);
        // The host-side name is AdECPMCallBack, with a capital A, while the log text starts
        // adECPMCallBack; callback names are matched by exact string, so use the sent name when
        // wiring the host.
        sendMapCallback("AdECPMCallBack", map);
    }

    //视频按钮的状态回调
    @Override
    public void onVideoButtonStatus(int status) {
        logCallback("设置激励视频按钮状态, status:" + status);
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        sendMapCallback("setVideoButtonStatus", map);
    }

    //获取是否在欧盟区域/位置区域回调
    @Override
    public void onEeaLocationResult(boolean bEEAOrUnknow) {
        logCallback("isRequestLocationInEeaOrUnknownCallback，result：" + bEEAOrUnknow);
        HashMap<String, Object> map = new HashMap<>();
        // The boolean is autoboxed to Boolean under result; true covers both an EEA location and
        // an unknown one, as the parameter name says.
        map.put("result", bEEAOrUnknow);
        sendMapCallback("isRequestLocationInEeaOrUnknownCallback", map);
    }

    //显示插屏广告回调
    @Override
    public void onInterstitialResult(int result) {
        logCallback("插屏广告展示回调 showInterstitialResultCallback---result:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        // actionTime is taken here at dispatch time from the system clock, not passed in by the
        // caller, so it marks when the bridge forwarded the event.
        map.put("actionTime", System.currentTimeMillis());
        sendMapCallback("showInterstitialResult", map);
    }

    @Override
    public void onInterstitialClose() {
        logCallback("插屏广告关闭回调 showInterstitialCloseCallback");
        // A fresh empty map is built for each call, so the host never shares a map instance
        // between two callbacks.
        sendMapCallback("showInterstitialClose", new HashMap<>());
    }

    //好评回调
    @Override
    public void onRateApp() {
        logCallback("好评回调了");
        // Sends afterShareApp, the same name that onAfterShareAppPlatform uses; here the map is
        // empty, while the share path adds platType, so the host can only tell them apart by
        // whether that key is present.
        sendMapCallback("afterShareApp", new HashMap<>());
    }

    //兑换码校验
    @Override
    public void onExchangeCodeVerify(String status, String msg) {
        logCallback("exchangeCodeVerifyCallback---code:" + status + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        // The status argument is sent under code, not under status.
        map.put("code", status);
        map.put("msg", msg);
        sendMapCallback("exchangeCodeVerifyCallback", map);
    }

    @Override
    public void onExchangeCodeConfirm(String status, String msg) {
        logCallback("exchangeCodeConfirmCallback---code:" + status + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", status);
        map.put("msg", msg);
        sendMapCallback("exchangeCodeConfirmCallback", map);
    }

    @Override
    public void onCopyToDcimResult(int result) {
        // No log line here; the int result is sent under the key status.
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", result);
        sendMapCallback("copy2SystemDCIMCallback", map);
    }

    //兑换码获取
    @Override
    public void onRedeemGetCode(String code, String msg) {
        logCallback("redeemGetCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        sendMapCallback("redeemGetCodeCallback", map);
    }

    @Override
    public void onAigcAsk(String info, String msg) {
        logCallback("aigcAskCallback---code:" + info + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        // The info argument is sent under code, matching the redeem callbacks' map shape rather
        // than the parameter name.
        map.put("code", info);
        map.put("msg", msg);
        sendMapCallback("aigcAskCallback", map);
    }

    @Override
    public void onRedeemGetAllInfo(String code, String msg) {
        logCallback("redeemGetAllInfoCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        sendMapCallback("redeemGetAllInfoCallback", map);
    }

    //兑换码验证
    @Override
    public void onRedeemVerifyCode(String code, String msg) {
        logCallback("redeemVerifyCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        sendMapCallback("redeemVerifyCodeCallback", map);
    }

    //无效码使用回调
    @Override
    public void onRedeemOffCode(String code, String msg) {
        logCallback("redeemOffCodeCallback---code:" + code + ",msg:" + msg);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        sendMapCallback("redeemOffCodeCallback", map);
    }

    // 分享回调
    @Override
    public void onAfterShareAppPlatform(int platType) {
        HashMap<String, Object> map = new HashMap<>();
        // Shares the afterShareApp name with onRateApp; this path is the one that carries
        // platType.
        map.put("platType", platType);
        sendMapCallback("afterShareApp", map);
    }

    @Override
    public void onCertification(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        sendMapCallback("certificationCallback", map);
    }

    @Override
    public void onCertificationChecked(int used) {
        HashMap<String, Object> map = new HashMap<>();
        // The used argument is sent under result.
        map.put("result", used);
        sendMapCallback("checkCertificationedCallback", map);
    }

    @Override
    public void onGoogleAssetDownloadSuccess(String intentId, String localPath) {
        logCallback("downloadGoogleAssetSuccessCallBack");
        HashMap<String, Object> map = new HashMap<>();
        // The keys differ from the parameter names: intentId becomes moduleName and localPath
        // becomes assetPath; the failure and progress callbacks use moduleName too, so the host
        // can match all three by it.
        map.put("moduleName", intentId);
        map.put("assetPath", localPath);
        sendMapCallback("downloadGoogleAssetSuccessCallBack", map);
    }

    @Override
    public void onGoogleAssetDownloadFail(String intentId, int errorCode) {
        logCallback("downloadGoogleAssetFailCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", intentId);
        map.put("errorCode", errorCode);
        sendMapCallback("downloadGoogleAssetFailCallBack", map);
    }

    @Override
    public void onDownloadProgress(String intentId, long totalBytes, long downloadBytes) {
        logCallback("downloadGoogleAssetScheduleCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("moduleName", intentId);
        // Both byte counts are sent raw as boxed longs and no percentage is computed here; for
        // example, 512 of 2048 bytes means a quarter is done.
        map.put("totalSize", totalBytes);
        map.put("downloadSize", downloadBytes);
        sendMapCallback("downloadGoogleAssetScheduleCallBack", map);
    }

    @Override
    public void onImagePicked(String path) {
        logCallback("图片相册和拍照获取成功的回调, path:" + path);
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", path);
        sendMapCallback("imagePickCallback", map);
    }

    @Override
    public void onQrCodeCreated(String path) {
        logCallback("获取二维码的回调, path:" + path);
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", path);
        sendMapCallback("createQRcodeCallback", map);
    }

    @Override
    public void onLoginUploadUserData(int code, String key) {
        logCallback( "loginUploadUserDataCallback, code:" + code + ",key:" + key);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("key", key);
        sendMapCallback("loginUploadUserDataCallback", map);
    }

    @Override
    public void onLoginGetUserInfo(String json) {
        logCallback("loginGetUserInfoCallback---userInfo:" + json);
        HashMap<String, Object> map = new HashMap<>();
        map.put("userInfo", json);
        sendMapCallback("loginGetUserInfoCallback", map);
    }

    @Override
    public void onLoginGetUserData(int code, String type, String data) {
        logCallback("loginGetUserDataCallback, code:" + code + ",key:" + type + ",info:" + data);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("key", type);
        map.put("info", data);
        sendMapCallback("loginGetUserDataCallback", map);
    }

    @Override
    public void onUploadCloudArchive(int code, String msg, String data) {
        logCallback("uploadCloudArchiveCallback");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        // The data argument is sent under key, so the upload callback carries the archive key, not
        // the archive contents.
        map.put("key", data);
        sendMapCallback("uploadCloudArchiveCallback", map);
    }

    @Override
    public void onPullCloudArchive(int code, String msg, String id, String data) {
        logCallback("pullCloudArchiveCallback");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        // Here the id goes under key and the data under value, unlike the upload callback, where
        // data is the key.
        map.put("key", id);
        map.put("value", data);
        sendMapCallback("pullCloudArchiveCallback", map);
    }

    @Override
    public void onAdsClick(int adzType) {
        logCallback( "onAdsClick---adzType: " + adzType);
        HashMap<String, Object> map = new HashMap<>();
        map.put("adzType", adzType);
        sendMapCallback("adsClickCallback", map);
    }

    @Override
    public void onLocationResult(int code, String countryCode, String province, String city,
            String district, double latitude, double longitude) {
        logCallback("locationCallback, code:" + code + ",country:" + countryCode + ",state:" + province
                + ",city:" + city + ",subLocality:" + district + ",lat:" + latitude + ",lng:"
                + longitude);
        HashMap<String, Object> map = new HashMap<>();
        // Keys are renamed from the parameters: countryCode to country, province to state,
        // district to subLocality; latitude and longitude go as boxed doubles under lat and lng.
        map.put("code", code);
        map.put("country", countryCode);
        map.put("state", province);
        map.put("city", city);
        map.put("subLocality", district);
        map.put("lat", latitude);
        map.put("lng", longitude);
        sendMapCallback("locationCallback", map);
    }

    @Override
    public void onLocationByIp(String countryCode, String plat) {
        logCallback("locationByIpCallback---code:" + countryCode + ",msg:" + plat);
        HashMap<String, Object> map = new HashMap<>();
        // The country code is sent under code and the plat argument under msg.
        map.put("code", countryCode);
        map.put("msg", plat);
        sendMapCallback("locationByIpCallback", map);
    }

    @Override
    public void onCameraAlbumPermission(boolean isHas) {
        // The log text is the same as onImagePicked's, so log lines alone cannot tell the two
        // apart; the host callback name differs.
        logCallback("图片相册和拍照获取成功的回调, permission:" + isHas);
        HashMap<String, Object> map = new HashMap<>();
        map.put("permission", isHas);
        sendMapCallback("cameraAlbumPermissionCallback", map);
    }

    @Override
    public void onPhotoCameraAuthorization(int operation, int authorization) {
        // The log text has no separator before result, so the two numbers run together in the
        // output.
        logCallback("图片相册和拍照获取成功的回调, type:" + operation + "result:" + authorization);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", operation);
        map.put("result", authorization);
        sendMapCallback("showPhotoCameraAuthorizationCallback", map);
    }

    // 视频展示
    @Override
    @Deprecated
    public void onVideoShow(int flag) {
        // Although marked deprecated, it still dispatches videoShow with an actionTime stamped at
        // dispatch.
        logCallback("视频展示回调, videoFlag:" + flag);
        HashMap<String, Object> map = new HashMap<>();
        map.put("videoFlag", flag);
        map.put("actionTime", System.currentTimeMillis());
        sendMapCallback("videoShow", map);
    }

    // 判断第三方敏感信息 判断结果
    @Override
    public void onThirdSensitiveInfoChecked(String info) {
        logCallback("checkThirdSensitiveInfoCallback---result:" + info);
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", info);
        sendMapCallback("checkThirdSensitiveInfoCallback", map);
    }

    @Override
    public void onIsoCountryCode(String info) {
        // No log line; the name sent starts with a capital O, and the host must match it exactly.
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", info);
        sendMapCallback("OnlineIsoCountryCodeCallback", map);
    }

    // 第三方渠道登陆回调
    @Override
    public void onGameLogin(int flag, String userInfo) {
        logCallback("游戏登入回调, code:" + flag + ",userInfo:" + userInfo);
        HashMap<String, Object> map = new HashMap<>();
        // The flag is sent under code; the third-party login and game-service callbacks use the
        // same code and userInfo keys.
        map.put("code", flag);
        map.put("userInfo", userInfo);
        sendMapCallback("loginCallback", map);
    }

    // 第三方渠道登陆回调
    @Override
    public void onGameServiceUserInfo(int flag, String info) {
        logCallback("gameServiceGetUserInfoCallback---code:" + flag + ",userInfo:" + info);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", flag);
        map.put("userInfo", info);
        sendMapCallback("gameServiceGetUserInfoCallback", map);
    }

    //排行百调用 查询用户写入记录
    @Override
    public void onRanklistQueryRank(int result, String score) {
        logCallback("ranklistQueryRankCallback, code:" + result + ",result:" + score);
        HashMap<String, Object> map = new HashMap<>();
        // Across the rank-list callbacks the int result goes under code and the string payload
        // under result.
        map.put("code", result);
        map.put("result", score);
        sendMapCallback("ranklistQueryRankCallback", map);
    }

    //排行百调用 查询用户排名回调
    @Override
    public void onRanklistQueryUserRankList(int result, String rankList) {
        logCallback("ranklistQueryUserRankListCallback, code:" + result + ",result:" + rankList);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        map.put("result", rankList);
        sendMapCallback("ranklistQueryUserRankListCallback", map);
    }

    //排行百调用 查询排行百用户排名
    @Override
    public void onRanklistQueryRankList(int result, String rankList) {
        logCallback("ranklistQueryRankListCallback, code:" + result + ",result:" + rankList);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        map.put("result", rankList);
        sendMapCallback("ranklistQueryRankListCallback", map);
    }

    //排行百调用排行百添加数据回调
    @Override
    public void onRanklistAddRankData(int result, String rankList) {
        logCallback("ranklistAddRankDataCallback, code:" + result + ",result:" + rankList);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        map.put("result", rankList);
        sendMapCallback("ranklistAddRankDataCallback", map);
    }

    //文件解压路径回调 返回到调用
    @Override
    public void onUnzipPathResult(int result, String path) {
        logCallback("unZipPathToPathCallback");
        HashMap<String, Object> map = new HashMap<>();
        // The int result goes under code and the path under info.
        map.put("code", result);
        map.put("info", path);
        sendMapCallback("unZipPathToPathCallback", map);
    }

    //返回程序回调
    @Override
    public void onAppForeground() {
        // Foreground and background changes send empty maps and are not logged.
        sendMapCallback("onAppEnterForeground", new HashMap<>());
    }

    //跳出程序回调
    @Override
    public void onAppBackground() {
        sendMapCallback("onAppEnterBackground", new HashMap<>());
    }

    // 服务器登录回调
    @Override
    public void onAppServerLogin(int result, String data) {
        // The data string is sent under userInfo, as in the other login callbacks.
        logCallback("loginAppServerCallback, code:" + result + ",userInfo:" + data);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        map.put("userInfo", data);
        sendMapCallback("loginAppServerCallback", map);
    }

    // 检测测试用户回调
    @Override
    public void onCheckTestMode(String code) {
        logCallback("checkTestModeCallback---code:" + code);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", code);
        sendMapCallback("checkTestModeCallback", map);
    }

    /**
     * Returns the constant 0 whatever has happened, since the bridge keeps no status.
     */
    @Override
    public int getStatusCode() {
        return 0;
    }

    /**
     * Empty body: these watch events are accepted and dropped.
     */
    @Override
    public void onEmptyWatchEvent(int event, int type, String param) {

    }

    @Override
    public void onWatchConnectInit(int state) {
        logCallback("initWatchConnect");
        HashMap<String, Object> map = new HashMap<>();
        // Connect events use the key state, while the send and cancel results below use code for
        // the same kind of int.
        map.put("state", state);
        sendMapCallback("initWatchConnectCallBack", map);
    }

    @Override
    public void onWatchFileSendResult(int state) {
        logCallback("sendFileToWatchSendResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        // The name sent includes OnSendResult, unlike the logged text, so search for the sent name
        // when wiring the host.
        map.put("code", state);
        sendMapCallback("sendFileToWatchOnSendResultCallBack", map);
    }

    @Override
    public void onWatchCancelFileResult(int state) {
        logCallback("cancelFileToWatchCancelResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", state);
        sendMapCallback("cancelFileToWatchCancelResultCallBack", map);
    }

    @Override
    public void onWatchFileSendProgress(long progress) {
        logCallback("querySendFileToWatchProgress");
        HashMap<String, Object> map = new HashMap<>();
        // The progress value is sent as a raw boxed long, with no scaling here.
        map.put("progress", progress);
        sendMapCallback("querySendFileToWatchProgress", map);
    }

    @Override
    public void onWatchMessageSendResult(int state) {
        logCallback("sendMessageToWatchSendResultCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", state);
        sendMapCallback("sendMessageToWatchOnSendResultCallBack", map);
    }

    @Override
    public void onWatchConnectState(int state) {
        // The logged text and the sent name differ; the host receives
        // receiveDataFromWatchOnConnectCallback.
        logCallback("receiveMessageConnectStateCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        sendMapCallback("receiveDataFromWatchOnConnectCallback", map);
    }

    @Override
    public void onWatchFileReceived(String filePath) {
        logCallback("receiveFileFromWatchCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("filePath", filePath);
        sendMapCallback("receiveDataFromWatchOnFileCallback", map);
    }

    @Override
    public void onWatchMessageReceived(String msg) {
        logCallback("receiveMessageFromWatchCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("msg", msg);
        sendMapCallback("receiveDataFromWatchOnMessageCallBack", map);
    }

    /**
     * Empty body: the order, signature and date arguments are accepted and dropped, with no log
     * and no host callback.
     */
    @Override
    public void onEmptyPayEvent(String orderId, String sign, String signature, long date) {
    }

    /**
     * Empty body, so this event has no effect.
     */
    @Override
    public void onEmptyEvent() {

    }

    @Override
    public void onServerFileSelected(String filePath) {
        logCallback("serverFileSelectorCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("path", filePath);
        sendMapCallback("serverFileSelectorCallBack", map);
    }

    @Override
    public void onScreenSizeChanged(int width, int height) {
        // No log line; width and height are sent as boxed ints with no change.
        HashMap<String, Object> map = new HashMap<>();
        map.put("width", width);
        map.put("height", height);
        sendMapCallback("notifyScreenSizeChanged", map);

    }

    @Override
    public void onServerNoUiLogin(String result) {
        // From here on, the server login callbacks log through the pay/login log, not the general
        // one.
        logPayLoginCallback("serverNoUiLoginCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", result);
        sendMapCallback("serverNoUiLoginCallBack", map);
    }

    @Override
    public void onServerLoginResult(int result) {
        // The int result is sent under type.
        logPayLoginCallback("serverLoginResultCallBack---" +
                "type:" + result);
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", result);
        sendMapCallback("serverLoginResultCallBack", map);
    }

    @Override
    public void onServerLoginStateExit() {
        logPayLoginCallback("serverLoginStateExitCallBack");
        sendMapCallback("serverLoginStateExitCallBack", new HashMap<>());
    }

    @Override
    public void onServerLoginUserOver() {
        logPayLoginCallback("serverLoginUserOverCallBack");
        sendMapCallback("serverLoginUserOverCallBack", new HashMap<>());
    }

    @Override
    public void onServerLoginStateInvalid() {
        // The log text names serverLoginResultCallBack, the same text onServerLoginResult writes,
        // while the name sent is serverLoginStateInvalidCallBack; a log line with that text may
        // come from either method.
        logPayLoginCallback("serverLoginResultCallBack");
        sendMapCallback("serverLoginStateInvalidCallBack", new HashMap<>());
    }

    @Override
    public void onServerLoginGetData(int result, String name, String json) {
        logPayLoginCallback("serverLoginGetDataCallBack");
        HashMap<String, Object> map = new HashMap<>();
        // Same code, key and value shape as pullCloudArchiveCallback, with the name under key and
        // the JSON under value.
        map.put("code", result);
        map.put("key", name);
        map.put("value", json);
        sendMapCallback("serverLoginGetDataCallBack", map);
    }

    @Override
    public void onServerLoginUploadData(int result, String key) {
        logPayLoginCallback("serverLoginUploadDataCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", result);
        // The code and key shape matches loginUploadUserDataCallback.
        map.put("key", key);
        sendMapCallback("serverLoginUploadDataCallBack", map);
    }

    @Override
    public void onServerNoUiLoginAccountExit() {
        logPayLoginCallback("serverNoUiLoginAccountExitCallBack");
        sendMapCallback("serverNoUiLoginAccountExitCallBack", new HashMap<>());
    }

    @Override
    public void onServerNoUiLoginBind(String result) {
        logPayLoginCallback("serverNoUiLoginBindCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", result);
        sendMapCallback("serverNoUiLoginBindCallBack", map);
    }

    @Override
    public void onServerNoUiLoginUnBind(String result) {
        logPayLoginCallback("serverNoUiLoginUnBindCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", result);
        sendMapCallback("serverNoUiLoginUnBindCallBack", map);
    }

    @Override
    public void onServerNoUiLoginUpdatePhoneMail(String result) {
        logPayLoginCallback("serverNoUiLoginUpdatePhoneMailCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", result);
        sendMapCallback("serverNoUiLoginUpdatePhoneMailCallBack", map);
    }

    @Override
    public void onServerNoUiTokenInvalid() {
        logPayLoginCallback("serverNoUiLoginTokenInvalidCallBack");
        sendMapCallback("serverNoUiLoginTokenInvalidCallBack", new HashMap<>());
    }

    @Override
    public void onServerNoUiLoginUserCenterClose() {
        logPayLoginCallback("serverLoginUserCenterCloseCallBack");
        sendMapCallback("serverLoginUserCenterCloseCallBack", new HashMap<>());
    }

    @Override
    public void onServerNoUiGetCustomData(String result, String name, String json) {
        logPayLoginCallback("serverNoUiGetCustomServerDataCallBack");
        HashMap<String, Object> map = new HashMap<>();
        // The no-UI variants send a string state under state, while the plain server login
        // callbacks send an int under code.
        map.put("state", result);
        map.put("key", name);
        map.put("info", json);
        sendMapCallback("serverNoUiGetCustomServerDataCallBack", map);
    }

    @Override
    public void onServerNoUiUploadCustomData(String state, String key) {
        logPayLoginCallback("serverNoUiUploadCustomServerDataCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("key", key);
        sendMapCallback("serverNoUiUploadCustomServerDataCallBack", map);
    }

    @Override
    @Deprecated
    public void onNeedCertification(int result) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("result", result);
        sendMapCallback("needCertificationCallback", map);
    }

    @Override
    public void onServerNoUiLogout(String result) {
        // The result string is sent under state, as in the other no-UI login callbacks.
        logPayLoginCallback("serverNoUiLogoutCallBack");
        HashMap<String, Object> map = new HashMap<>();
        map.put("state", result);
        sendMapCallback("serverNoUiLogoutCallBack", map);

    }

}
