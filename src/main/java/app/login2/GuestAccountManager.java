/*
 * Sends account requests to the login server: login and retry, binding and unbinding, union info
 * and passwords, per-key user data, logout and account cancellation. Each public method first
 * fills the caller's parameter map with userId, token and the shared fields from RequestParams. A
 * worker thread then appends the path to the base URL, encrypts the whole map through
 * encryptParams, posts it, decodes the reply with LoginSdkFacade and hands it to a parser. The
 * parsers turn the reply's code into callbacks: "0" is success, "-99" calls
 * LoginManager.onTokenExpired on every path except logout, and any other code is a failure
 * carrying the server's message and code. Calls share the executor, the parameters of the last
 * type-0 login kept for retryLogin, and a one-shot flag that adds userId to the next login;
 * callbacks run on the worker thread.
 */
package app.login2;

import android.text.TextUtils;

import app.callback.LoginCallback;
import app.callback.LoginResultCallback;
import app.inject.ServiceInjector;
import app.login.LoginManager;
import com.common.account.bean.LoginResultBean;
import app.onlineconfig.RemoteConfig;
import com.common.common.UserApp;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.LoginTypeConverter;
import com.common.common.utils.ThreadPoolHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class GuestAccountManager {
    /**
     * Set once by getInstance under the class lock and volatile so other threads see the finished
     * object. The constructor is public, so separate instances with their own executor and login
     * state can also exist.
     */
    private static volatile GuestAccountManager instance;
    /**
     * Runs every network call. Methods that find it null recreate it: postAuthRequest takes
     * ThreadPoolHelper's executor, and the others make a new cached pool.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * One-shot flag: when set, the next type-0 submitAggreLogin adds the current userId and then
     * clears the flag.
     */
    private boolean needUserIdRefresh = false;

    private void log(String message) {
        LoginSdkFacade.log("LoginNetUtils ---" + message);
    }

    /**
     * 分发请求结果
     */
    private void dispatchLoginResult(String result, LoginResultCallback callback) {
        parseLoginResult(result, callback);
    }

    public GuestAccountManager() {
    }

    public static GuestAccountManager getInstance() {
        if (instance == null) {
            synchronized (GuestAccountManager.class) {
                if (instance == null) {
                    instance = new GuestAccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 解析请求结果
     */
    private void parseLoginResult(String result, LoginResultCallback callback) {
        // A JSON error gives code "1000" and a null bean gives "1001". Gson returns null for an
        // empty string, so an empty reply gets "1001".
        Gson gson = new Gson();

        LoginResultBean resultBean = null;
        try {
            resultBean = gson.fromJson(result, LoginResultBean.class);
        } catch (Exception e) {
            log(" json Exception " + result);
            if (callback != null)
                callback.onFail("json Exception", "1000");
            return;
        }
        log("result:" + resultBean);
        if (resultBean == null) {
            log(" resultBean " + result);
            if (callback != null)
                callback.onFail("date null", "1001");
            return;
        }
        log(" code: " + resultBean.getCode());
        // Codes are compared as strings. On "-99", LoginManager is told through onTokenExpired and
        // the callback gets offLine instead of onFail.
        if ("0".equals(resultBean.getCode())) {

            log("数据请求成功");
            if (callback != null)
                callback.onSuccess(resultBean);

        } else if ("-99".equals(resultBean.getCode())) { //token过期
            LoginManager.getInstance().onTokenExpired();
            if (callback != null) {
                callback.offLine();
            }
        } else { //其他错误
            if (callback != null)
                callback.onFail(resultBean.getMsg(), resultBean.getCode());
        }
    }

    /**
     * 分发登录逻辑请求结果
     */
    private void dispatchBeanResult(String result, LoginResultCallback callback) {
        parseBeanResult(result, callback);
    }

    /**
     * 分发登录逻辑请求结果
     * 不处理token过期
     */
    private void dispatchBeanResultNoLogout(String result, LoginResultCallback callback) {
        parseBeanResultNoLogout(result, callback);
    }

    /**
     * 解析请求结果
     */
    private void parseBeanResult(String result, LoginResultCallback callback) {
        // Follows the same rules as parseLoginResult and serves every postAuthRequest, so login,
        // bind, unbind, union and password requests all react to "-99".
        Gson gson = new Gson();

        LoginResultBean resultBean = null;
        try {
            resultBean = gson.fromJson(result, LoginResultBean.class);
        } catch (Exception e) {
            log(" json Exception " + result);
            if (callback != null)
                callback.onFail("json Exception", "1000");
            return;
        }
        log("result:" + resultBean);
        if (resultBean == null) {
            log(" resultBean " + result);
            if (callback != null)
                callback.onFail("date null", "1001");
            return;
        }
        log(" code: " + resultBean.getCode());
        if ("0".equals(resultBean.getCode())) {

            log("数据请求成功");
            if (callback != null)
                callback.onSuccess(resultBean);

        } else if ("-99".equals(resultBean.getCode())) { //token过期
            LoginManager.getInstance().onTokenExpired();
            if (callback != null) {
                callback.offLine();
            }
        } else {
            if (callback != null)
                callback.onFail(resultBean.getMsg(), resultBean.getCode());
        }
    }

    /**
     * Has no "-99" branch, so an expired token arrives as an ordinary onFail with that code, and
     * LoginManager is not notified.
     */
    private void parseBeanResultNoLogout(String result, LoginResultCallback callback) {
        Gson gson = new Gson();

        LoginResultBean resultBean = null;
        try {
            resultBean = gson.fromJson(result, LoginResultBean.class);
        } catch (Exception e) {
            log(" json Exception " + result);
            if (callback != null)
                callback.onFail("json Exception", "1000");
            return;
        }
        log("result:" + resultBean);
        if (resultBean == null) {
            log(" resultBean " + result);
            if (callback != null)
                callback.onFail("date null", "1001");
            return;
        }
        log(" code: " + resultBean.getCode());
        if ("0".equals(resultBean.getCode())) {
            if (callback != null)
                callback.onSuccess(resultBean);

        } else {
            if (callback != null)
                callback.onFail(resultBean.getMsg(), resultBean.getCode());
        }
    }

    /**
     * 普通数据请求
     */
    private void sendDataRequest(final String dataKey, final String dataValue, final String url, final LoginCallback callback) {
        // Results are delivered through the object that ServiceInjector.inject returns for
        // LoginCallback, not through the raw argument.
        final LoginCallback proxy = ServiceInjector.inject(callback, LoginCallback.class);

        // 封装基础参数
        final HashMap<String, Object> params = new HashMap<>();
        // Only the report path sends a value, wrapped as a one-entry JSON object under kvmap: key
        // "lv" with value "3" becomes {"lv":"3"}. Other paths send just dataKey and ignore
        // dataValue.
        if (TextUtils.equals(url, "/UserPropServ/userdata/reportUserData")) {
            String kvmapStr;
            try {
                HashMap<String, String> kvmap = new HashMap<>();
                kvmap.put(dataKey, dataValue);
                Gson gson = new Gson();
                kvmapStr = gson.toJson(kvmap);
            } catch (Exception e) {
                // Builds the same one-entry object by string concatenation.
                kvmapStr = "{\"" + dataKey + "\":" + "\"" + dataValue + "\"" + "}";
            }
            params.put("kvmap", kvmapStr);
        } else {
            params.put("dataKey", dataKey);
        }
        // Token and userId are read on the calling thread. The common fields are added last, so on
        // a shared key they overwrite these.
        params.put("token", LoginManager.getInstance().getToken());
        params.put("userId", LoginManager.getInstance().getUserId());
        params.putAll(RequestParams.getInstance().getCommonParams());

        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker. Any exception from posting, decoding or parsing is
                    // caught below.
                    String requestUrl = RequestParams.getInstance().getBaseUrl() + url;

                    String loginResult = NetworkUtils.post(requestUrl, encryptParams(params));
                    log("loginSever result: " + loginResult);
                    loginResult = LoginSdkFacade.getInstance().decode(loginResult);
                    log("loginSever resultDecode: " + loginResult);

                    dispatchKvResult(dataKey, loginResult, proxy);
                } catch (Exception e) {
                    log("result Exception " + e);
                    // This failure passes only the key, so no reason or code reaches the listener.
                    proxy.onFail(dataKey);
                    reportException(e);
                }

            }
        });
    }

    /**
     * 解析数据结果
     */
    private void parseKvResponse(String dataKey, String result, LoginCallback listener) {
        // On code "0", if the raw text contains kvmap, the value for dataKey is read from that
        // object. If that lookup throws, the whole kvmap object is sent as text, or an empty
        // string if kvmap itself could not be read.
        Gson gson = new Gson();
        LoginResultBean resultBean;
        try {
            resultBean = gson.fromJson(result, LoginResultBean.class);
        } catch (Exception e) {
            if (listener != null)
                listener.onFail(dataKey);
            return;
        }

        if ("0".equals(resultBean.getCode())) {

            log("数据请求成功");
            // This is a substring test on the raw reply, so kvmap appearing anywhere in the text
            // takes this branch.
            if (result.contains("kvmap")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result).getJSONObject("kvmap");

                    String dataValue = jsonObject.getString(dataKey);
                    log("=== value:" + dataValue);
                    if (listener != null)
                        listener.onData(dataKey, dataValue);

                } catch (Exception e) {
                    if (listener != null)
                        if (jsonObject != null) {
                            listener.onData(dataKey, jsonObject.toString());
                        } else {
                            listener.onData(dataKey, "");
                        }

                }
            } else {
                // A success without kvmap is reported as data with an empty value, not as a
                // failure.
                if (listener != null)
                    listener.onData(dataKey, ""); //模拟返回为空的结果
            }

        } else if ("-99".equals(resultBean.getCode())) {
            // An expired token on a data call notifies LoginManager and then fails with the key,
            // like any other error.
            LoginManager.getInstance().onTokenExpired();
            listener.onFail(dataKey);
        } else {
            listener.onFail(dataKey);
        }
    }

    /**
     * 分发数据结果
     */
    private void dispatchKvResult(String dataKey, String result, LoginCallback listener) {
        parseKvResponse(dataKey, result, listener);
    }

    /**
     * Holds the same map the last type-0 submitAggreLogin sent, by reference. It therefore also
     * carries the token and common fields that postAuthRequest later added to it.
     */
    private HashMap<String, Object> lastLoginParams; // 上一次请求参数

    /**
     * 上报用户信息
     */
    public void reportUserData(final String dataKey, final String dataValue, final LoginCallback callback) {
        // A null value is sent as an empty string.
        sendDataRequest(dataKey, dataValue == null ? "" : dataValue, "/UserPropServ/userdata/reportUserData", callback);
    }

    /**
     * 提交聚合登录
     *
     * @param type 0 登录 1 绑定账号 其他 更新联合信息
     */
    public void submitAggreLogin(final int type, final HashMap<String, Object> params, final LoginResultCallback callback) {
        // Types 1 and above, and negative types, always add userId. Type 0 adds it only when the
        // refresh flag or the LOGIN_ADD_USER_ID remote switch is on, and it is the only type kept
        // for retryLogin.
        String url;
        if (type == 0) {
            if (needUserIdRefresh) {
                needUserIdRefresh = false;
                params.put("userId", LoginManager.getInstance().getUserId());
            }
            // The map is saved before the remote switch adds userId, but it is the same map, so
            // that later put is kept too.
            lastLoginParams = params;
            url = "/UserPropServ/ctrlztn/login/version/v3";
            if (RemoteConfig.getBoolean("LOGIN_ADD_USER_ID", false)) {
                params.put("userId", LoginManager.getInstance().getUserId());
            }
        } else if (type == 1) {
            url = "/UserPropServ/aggreLogin/bind";
            params.put("userId", LoginManager.getInstance().getUserId());
        } else {
            url = "/UserPropServ/aggreLogin/updateUnionInfo";
            params.put("userId", LoginManager.getInstance().getUserId());
        }

        postAuthRequest(params, callback, url);
    }

    /**
     * 重试登录
     */
    public void retryLogin(final LoginResultCallback callback) {
        // Does nothing until a type-0 login has been sent. The saved map is changed in place:
        // rTFlag stays true and userId stays removed for this and later retries. Its stored token
        // is reused, because postAuthRequest only fills a missing one.
        if (lastLoginParams != null) {
            lastLoginParams.put("rTFlag", true);
            if (lastLoginParams.containsKey("userId")) {
                lastLoginParams.remove("userId");
            }
            String url = "/UserPropServ/ctrlztn/login/version/v3";
            postAuthRequest(lastLoginParams, callback, url);
        }
    }

    /**
     * 登录，可选附带userId
     */
    public void loginWithUserId(boolean addUserId, final HashMap<String, Object> params, final LoginResultCallback callback) {
        // The caller's map gains userId in place.
        if (addUserId) {
            params.put("userId", LoginManager.getInstance().getUserId());
        }
        String url = "/UserPropServ/ctrlztn/login/version/v3";
        postAuthRequest(params, callback, url);
    }

    public void setNeedUserIdRefresh(boolean need) {
        needUserIdRefresh = need;

    }

    /**
     * 提交联合密码
     */
    public void submitUnionPassword(HashMap<String, Object> params, LoginResultCallback callback) {
        // The caller's map is changed in place here, and again by postAuthRequest, which adds
        // token and common fields.
        params.put("userId", LoginManager.getInstance().getUserId());

        log("requestData：" + params.keySet());
        postAuthRequest(params, callback, "/UserPropServ/aggreLogin/unionPassword");
    }

    /**
     * 请求需要token认证的接口
     */
    private void postAuthRequest(final HashMap<String, Object> requestData, final LoginResultCallback callback, final String url) {
        final LoginResultCallback proxy = ServiceInjector.inject(callback, LoginResultCallback.class);

        // An existing token is kept. This lets a reused map, such as the retry parameters, keep
        // the token it was first sent with.
        if (requestData.get("token") == null) {
            requestData.put("token", LoginManager.getInstance().getToken());
        }
        requestData.putAll(RequestParams.getInstance().getCommonParams());

        log("requestData :" + requestData.keySet());

        if (executor == null) {
            // Only this path falls back to ThreadPoolHelper's executor for the app type; the
            // others fall back to a new cached pool.
            executor = ThreadPoolHelper.getInstance(UserAppHelper.getAppTypeName()).getExecutor();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = RequestParams.getInstance().getBaseUrl() + url;

                    String loginResult = NetworkUtils.post(requestUrl, encryptParams(requestData));
                    log("loginSever result: " + loginResult);
                    loginResult = LoginSdkFacade.getInstance().decode(loginResult);
                    log("loginSever resultDecode: " + loginResult);

                    dispatchBeanResult(loginResult, proxy);
                } catch (Exception e) {
                    log("result Exception " + e);
                    // Transport, decode and parse errors all become code "10003" with the message
                    // request error.
                    if (proxy != null)
                        proxy.onFail("request error", "10003"); //请求接口结果异常
                    reportException(e);
                }

            }
        });
    }

    /**
     * 移除关联
     */
    public void removeBind(HashMap<String, Object> params, LoginResultCallback callback) {
        params.put("userId", LoginManager.getInstance().getUserId());
        postAuthRequest(params, callback, "/UserPropServ/aggreLogin/removeBind");
    }

    /**
     * 获取指定key上传的数据
     * data->value
     */
    public void getUserData(String key, LoginCallback callback) {
        // The empty value is unused on this path; only the key is sent, and parseKvResponse
        // returns the stored value.
        sendDataRequest(key, "", "/UserPropServ/userdata/getUserData", callback);
    }

    /**
     * 退出登录
     * 不能做 -99 token过期，重登录逻辑, 如果需要，另外封装, 或者在onFail接口里执行登录
     */
    public void logout(LoginResultCallback callback) {
        final LoginResultCallback proxy = ServiceInjector.inject(callback, LoginResultCallback.class);
        final HashMap<String, Object> requestData = new HashMap<>();
        // Builds a fresh map, so token and userId are always the current ones.
        requestData.put("token", LoginManager.getInstance().getToken());
        requestData.put("userId", LoginManager.getInstance().getUserId());
        requestData.putAll(RequestParams.getInstance().getCommonParams());
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = RequestParams.getInstance().getBaseUrl() + "/UserPropServ/ctrlztn/logout/version/v3";
                    String loginResult = NetworkUtils.post(requestUrl, encryptParams(requestData));
                    log("loginSever result: " + loginResult);
                    loginResult = LoginSdkFacade.getInstance().decode(loginResult);
                    log("loginSever resultDecode: " + loginResult);

                    dispatchBeanResultNoLogout(loginResult, proxy);
                } catch (Exception e) {
                    log("result Exception " + e);
                    proxy.onFail("request error", "10003"); //请求接口结果异常
                    reportException(e);
                }

            }
        });
    }

    /**
     * 注销用户
     */
    public void cancelAccount(LoginResultCallback callback) {
        final HashMap<String, Object> requestData = new HashMap<>();
        // Sends delStatus 1 with the userId; postRequest adds the token.
        requestData.put("delStatus", 1);
        requestData.put("userId", LoginManager.getInstance().getUserId());
        postRequest(requestData, callback, "/UserPropServ/ctrlztn/cancel/version/v3");
    }

    /**
     * 普通请求
     */
    private void postRequest(final HashMap<String, Object> requestData, final LoginResultCallback callback, final String url) {
        final LoginResultCallback proxy = ServiceInjector.inject(callback, LoginResultCallback.class);
        // Unlike postAuthRequest, this always overwrites the token with the current one.
        requestData.put("token", LoginManager.getInstance().getToken());
        requestData.putAll(RequestParams.getInstance().getCommonParams());
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String requestUrl = RequestParams.getInstance().getBaseUrl() + url;
                    String loginResult = NetworkUtils.post(requestUrl, encryptParams(requestData));
                    log("loginSever result: " + loginResult);
                    loginResult = LoginSdkFacade.getInstance().decode(loginResult);
                    log("loginSever resultDecode: " + loginResult);

                    // Parsed by parseLoginResult, which treats "-99" as an expired token.
                    dispatchLoginResult(loginResult, proxy);
                } catch (Exception e) {
                    log("result Exception " + e);
                    proxy.onFail("request error", "10003"); //请求接口结果异常
                    reportException(e);
                }

            }
        });
    }

    /**
     * 接口请求失败时上报日志
     */
    private void reportException(Exception e) {
        // Acts only when a connection exists and the exception has a non-empty message. It then
        // branches on whether the message mentions a response-code error or a timeout.
        boolean hasNet = NetworkUtils.isConnected(UserApp.curApp());
        String eStr = e.getMessage();
        log("网络异常，准备上报事件，e: " + eStr);
        //网络有连接 且 返回异常不为空
        if (hasNet && !TextUtils.isEmpty(eStr)) {
            if (eStr.contains("响应代码错误")) {
                Pattern pattern = Pattern.compile("[^0-9]");
                pattern.matcher(eStr);
            } else if (eStr.contains("超时")) {

            }
        }
    }

    /**
     * 获取请求参数  加密
     */
    public HashMap<String, Object> encryptParams(HashMap<String, Object> data) {
        // The whole parameter map becomes one JSON string. That string goes through jniCall with
        // the argument "3" and then LoginTypeConverter.encode, so the server receives only
        // ENCODE_DATA and apiVer "2.2".
        Gson gson = new Gson();
        String jsonStr = gson.toJson(data);
        log("加密前：" + data.keySet());
        HashMap<String, Object> reqParams = new HashMap<>();
        reqParams.put("apiVer", "2.2");
        reqParams.put("ENCODE_DATA", LoginTypeConverter.encode(UserAppEnv.getAppEnv().jniCall("3", jsonStr)));


        log("加密：" + LoginTypeConverter.encode(UserAppEnv.getAppEnv().jniCall("3", jsonStr)));
        return reqParams;
    }


}
