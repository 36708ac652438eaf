/*
 * Fetches a remote parameter set on a background schedule, caches it in memory and in
 * SharedPreferences, and reports server-assigned event values back to the server. A sync builds
 * request parameters, and SyncTask then runs fetchRemoteConfig and parseResponse every 5 seconds
 * until one succeeds. A success reschedules the next sync 30 minutes out, while ten failures in a
 * row back off for 30 minutes. parseResponse also records server time, time zone and the
 * abValueMap entries, which notifyCallbacks later posts back through reportCallback with up to
 * three retries. init must run first, because sync, refresh and startSync use the Context and
 * RequestQueue it stores.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import appstatus.Sync;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.utils.InstallInfoHelper;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.statistic.UserProperties;
import com.common.common.statistic.StatisticManager;
import com.common.common.utils.AdChannelUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.AdConfig;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.PreferenceStore;
import com.common.common.utils.InstallTimeUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.NamedThreadFactory;
import com.common.common.utils.ChannelHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/** Internal manager for remote configuration. Not for public use. */
class OnlineConfigManager {

  /**
   * Single shared instance, created lazily by getInstance under LOCK; volatile so the
   * double-checked creation publishes a fully built object.
   */
  private static volatile OnlineConfigManager instance;
  /**
   * Preference key under which the last applied parameter JSON is kept, so the cache can be
   * rebuilt after a restart without a network call.
   */
  public static String JSON_CACHE_KEY = "onlineJson2";
  public static String PREFS_NAME = "onlineSp2";
  private static String REQUEST_HASH_PREF_KEY = "REQUEST_HASH_KEY";
  private static final Object LOCK = new Object();
  // 保存请求，本次下发的hash_code
  private String requestHash;
  /**
   * Request parameters built by the last sync call; startSync reuses them as they are and does not
   * rebuild them.
   */
  private Map<String, Object> params;
  private RequestQueue requestQueue;
  private String serverTimeZone;
  /**
   * Event names from the last abValueMap, in server order; a CopyOnWriteArrayList lets
   * notifyCallbacks iterate while callbacks remove entries.
   */
  private List<String> abKeys = new CopyOnWriteArrayList<>();
  private Context appContext;
  /**
   * Flat key to string map of the current parameters; null until first loaded, after which
   * updateCache only swaps in whole new maps.
   */
  private volatile ConcurrentHashMap<String, String> paramCache;
  /**
   * Holds both the event values from abValueMap and, under each name plus "_RETRY_COUNT", that
   * event's callback attempt count.
   */
  private ConcurrentHashMap<String, String> abValues;
  /**
   * Becomes true after the first successful sync and is never set back to false.
   */
  private volatile boolean paramsReady = false;
  boolean syncRunning = false;

  /**
   * Executor for the current sync schedule; each reschedule replaces it with a new single-thread
   * executor.
   */
  ScheduledExecutorService scheduler;
  /**
   * Last server timestamp, lazily loaded from PreferenceStore; null means not yet loaded, and 0
   * means unknown.
   */
  private Long serverTime;
  public Long syncElapsed;

  private String baseUrl = NetworkHelper.getInstance().getBaseUrl("remotecfg");

  private OnlineConfigManager() {
  }

  /**
   * Pairs the server timestamp with the elapsedRealtime reading taken at the same moment, so
   * getServerTimeNow can advance it later without another request.
   */
  private void saveServerTime(long time) {
    serverTime = time;
    syncElapsed = SystemClock.elapsedRealtime();
    PreferenceStore.getInstance().putLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", time);
    PreferenceStore.getInstance().putLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", syncElapsed);
  }


  /**
   * Returns "" when the key is absent or any step throws, so callers cannot tell a missing key
   * from an empty value; the first call fills the cache from preferences.
   */
  public static String getCachedValue(String key) {
    String value = "";
    try {
      if (getInstance().paramCache == null) {
        String json = getPrefs(UserAppHelper.getApplication()).getString(JSON_CACHE_KEY, "");
        getInstance().updateCache(json);
      }
      if (getInstance().paramCache.containsKey(key)) {
        value = getInstance().paramCache.get(key);
      }
    } catch (Exception e) {

    }
    return value;
  }

  /**
   * Re-reads the remote config base URL when it is empty, so a host that became available after
   * construction is still used.
   */
  private String buildUrl(String url) {
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = NetworkHelper.getInstance().getBaseUrl("remotecfg");
    }
    UserAppHelper.logInfo("COM-NewOnlineParams", "getFullUrl  curBaseUrl:" + baseUrl);
    return baseUrl + url;
  }

  /**
   * Falls back to the stored value, and then to 0, when no sync has happened in this process.
   */
  private long getDynamicServerTime() {
    if (syncElapsed == null) {
      syncElapsed = PreferenceStore.getInstance().getLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
    }
    return syncElapsed;
  }


  /**
   * Sends only when the remote flag in isReportEnabled is on; runCount is the number of failed
   * attempts before this success.
   */
  private void reportSuccess(int runCount) {
    if (!isReportEnabled()) {
      return;
    }
    HashMap<String, Object> extObj = new HashMap<>();
    extObj.put("result", "success");
    extObj.put("count", runCount);
    StatisticManager.recordEvent("DBTOnlineConfig2", extObj, 1);
    StatisticManager.recordCount("DBTOnlineConfigSuccess2", 4);
  }

  /**
   * Returns "0000" only when the response code is "0000" and the parameter map was applied; a
   * missing code, a body that is not JSON or any other exception gives "-1".
   */
  private String parseResponse(Context context, String result) {
    String resultCode = "-1";
    try {
      JsonParser parser = new JsonParser();
      JsonObject jsonObj = parser.parse(result).getAsJsonObject();
      JsonElement codeJsonEle = jsonObj.get("code");


      // Server time, time zone and abValueMap are taken before the code is checked, so they are
      // saved even from a response whose code is not "0000".
      JsonElement unixTimeStamp = jsonObj.get("unixTimeStamp");
      if (unixTimeStamp != null) {
        saveServerTime(unixTimeStamp.getAsLong());
      }

      JsonElement zoneTime = jsonObj.get("zoneTime");
      if (zoneTime != null) {
        saveTimeZone(zoneTime.getAsString());
      }


      // A new abValueMap replaces the old event map and keys entirely, which also drops any retry
      // counters kept in abValues.
      JsonElement abValueMap = jsonObj.get("abValueMap");
      if (abValueMap != null) {
        Logger.logInfo("COM-NewOnlineParams", "解析到abValueMap");
        JsonObject abValueObj = abValueMap.getAsJsonObject();
        if (abValueObj != null) {
          abValues = new ConcurrentHashMap<>();
          abKeys.clear();
          for (String key : abValueObj.keySet()) {
            abKeys.add(key);
            abValues.put(key, abValueObj.get(key).getAsString());
          }
          Logger.logInfo("COM-NewOnlineParams", abValues.toString());
        }
      }

      // If "code" is absent, codeJsonEle is null and this line throws, so the outer catch turns it
      // into "-1".
      if (codeJsonEle.isJsonPrimitive()
          && "0000".equals(codeJsonEle.getAsJsonPrimitive().getAsString())) {

        //获取数据,如果是缓存，直接存缓存，否则存参数数据
        JsonObject paramValueMap = (JsonObject) jsonObj.get("paramValueMap");
        // A resultCache of "same" means the stored JSON is reused, and only its "_cur_req_ver" is
        // refreshed to the current version.
        boolean isCache =
            paramValueMap.has("resultCache")
                && "same".equals(paramValueMap.get("resultCache").getAsString());

        if (isCache) {
          String cacheResult =
              getPrefs(UserAppHelper.getApplication()).getString(JSON_CACHE_KEY, "");

          //有缓存的情况
          try {

            // If the stored text does not parse into a JSON object, the failure is only logged,
            // and the method still returns "0000" below.
            JsonObject cacheJsonObj = (JsonObject) parser.parse(cacheResult);
            cacheJsonObj.addProperty(
                "_cur_req_ver", ChannelHelper.getInstance().getVersion(context));
            String cacheMergeResult = cacheJsonObj.toString();

            saveToPrefs(context, JSON_CACHE_KEY, cacheMergeResult);
            updateCache(cacheMergeResult);
            Logger.logInfo("COM-NewOnlineParams", "请求缓存生效中，缓存参数配置 = " + cacheMergeResult);
          } catch (Exception e) {
            //缓存的情况，缓存的数据合并本地版本号异常
            Logger.logInfo("COM-NewOnlineParams", "请求缓存生效中，本地配置合并版本号失败");
          }

          Logger.logInfo("COM-NewOnlineParams", "请求缓存生效中，忽略下发的参数配置");
        } else {
          //无缓存的情况下，存下发的数据
          paramValueMap.addProperty(
              "_cur_req_ver", ChannelHelper.getInstance().getVersion(context));

          // The stored copy includes "_cur_req_ver", so it appears among the cached parameters
          // like any key sent by the server.
          String newResult = paramValueMap.toString();

          // The hash is saved only when the server sends a full map, and buildParams sends it back
          // as cache_code on the next request.
          String hash = "";
          if (jsonObj.has("resultHashCode")) {
            JsonElement jsonHashCode = jsonObj.get("resultHashCode");
             hash = jsonHashCode.getAsString();
            // 保存下发的参数配置的hash_code
            saveRequestHash(hash);
            Logger.logInfo("COM-NewOnlineParams", "保存下发的参数配置，hash = " + hash);
          }

          saveToPrefs(context, JSON_CACHE_KEY, newResult);
          updateCache(newResult);
          Logger.logInfo("COM-NewOnlineParams", "请求缓存不生效，保存下发的参数配置");
        }
        // This point is reached in both branches, so a "same" reply counts as a successful sync.
        resultCode = "0000";
      }

    } catch (Exception e) {
      // Any failure while reading the response is swallowed here, so SyncTask treats it like an
      // empty reply and retries.
      UserAppHelper.logInfo(
          "COM-NewOnlineParams", "同步程序异常，返回数据解析异常:" + e);
    }
    return resultCode;
  }

  private void reportFailure() {

    if (!isReportEnabled()) {
      return;
    }

    HashMap<String, Object> extObj = new HashMap<>();
    extObj.put("result", "failed");
    StatisticManager.recordEvent("DBTOnlineConfig2", extObj, 1);
    StatisticManager.recordCount("DBTOnlineConfigFailed2", 4);
  }

  /**
   * Stores the Context and queue used by every later sync and callback, and loads the saved
   * request hash so the first request can carry it.
   */
  public static OnlineConfigManager init(
      Context context, RequestQueue requestQueue) {
    instance = getInstance();
    instance.requestQueue = requestQueue;
    instance.appContext = context;
    instance.loadRequestHash();
    return instance;
  }

  private void reportStart() {

    if (!isReportEnabled()) {
      return;
    }

    HashMap<String, Object> extObj = new HashMap<>();
    extObj.put("name", "start");
    StatisticManager.recordEvent("DBTOnlineConfig2", extObj, 1);
    StatisticManager.recordCount("DBTOnlineConfigStart2", 4);
  }

  /**
   * Stops the given executor after its current run, then starts a new one; when SyncTask calls
   * this on its own executor, the task ends its schedule and hands over to the new one.
   */
  private void scheduleSync(ScheduledExecutorService scheduler, Context context, RequestQueue requestQueue, Map<String, Object> params, long delay, long cycle) {
    shutdownScheduler(scheduler);
    startScheduler(context, requestQueue, params, delay, cycle);
  }

  /**
   * Double-checked locking on LOCK, relying on the volatile instance field, so concurrent first
   * calls create only one object.
   */
  public static OnlineConfigManager getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new OnlineConfigManager();
        }
      }
    }
    return instance;
  }

  private void shutdownScheduler(ScheduledExecutorService scheduler) {
    if (scheduler != null) {
      scheduler.shutdown();
    }
  }

  /**
   * Builds the request body from device, channel and app data; each argument falls back to its
   * default when null or empty.
   */
  private Map<String, Object> buildParams(Context ctx, String dbtId, String channel, String appVersion) {

    try {
      String defaultDbtId = UserAppHelper.getAppLabel();
      String defaultAppVersion = UserAppHelper.getChannelId(ctx);
      String defaultChannel = AdConfig.getInstance().getChannel();

      String dbtIdValue = TextUtils.isEmpty(dbtId) ? defaultDbtId : dbtId;
      String channelValue = TextUtils.isEmpty(channel) ? defaultChannel : channel;
      String appVersionValue =
          TextUtils.isEmpty(appVersion) ? defaultAppVersion : appVersion;

      String dbt_id = dbtIdValue;
      // For SDK-type apps the id comes from AdChannelUtils instead of dbtIdValue, and the request
      // later gets proxy "1".
      if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
        //兼容SDK
        dbt_id = AdChannelUtils.getDbtId(UserAppHelper.getApplication());
      }

      // The getFreeSpace value is treated as epoch milliseconds and formatted in Asia/Shanghai
      // time, so _inst_time does not depend on the device zone.
      TimeZone t = TimeZone.getTimeZone("Asia/Shanghai");
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
      long installTime = UserAppHelper.getFreeSpace();
      sdf.setTimeZone(t);
      String freeSpaceTime = sdf.format(new Date(installTime));
      boolean debug = UserAppHelper.checkDebugLevel(1) != 0;


      Map<String, Object> requstParams = new HashMap<>();
      requstParams.put("_pkg", UserAppHelper.getAppChannel(ctx));
      requstParams.put(
          "_manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
      requstParams.put("_brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
      requstParams.put("afsource", UserAppHelper.getAppVersionName());
      requstParams.put("afcampaign", UserAppHelper.getAppSourceName());
      requstParams.put("zone", UserAppHelper.getDeviceRegion(ctx));
      requstParams.put("_ad_id", AdConfig.getInstance().getAdId());
      requstParams.put("_dev_model", Build.MODEL == null ? "UNKNOWN" : Build.MODEL);
      requstParams.put("_inst_time", freeSpaceTime);
      requstParams.put("_inst_ver", InstallInfoHelper.getInstance().getInstallVersion(ctx));
      requstParams.put("_ori_chnl", UserAppHelper.getRomVersion());
      requstParams.put("_os_version", Build.VERSION.SDK_INT);
      requstParams.put("_chnl_flag", AdConfig.getInstance().getChannelFlag());
      requstParams.put("_chnl2_flag", AdConfig.getInstance().getChannel2Flag());
      requstParams.put("_chnl_country", AdConfig.getInstance().getChannelCountry());
      requstParams.put("_chnl_azb", AdConfig.getInstance().getChannelAzb());
      requstParams.put("_chnl_ab", AdConfig.getInstance().getChannelAb());
      requstParams.put("_dbt_id", dbt_id);
      requstParams.put("_dev_id", UserAppHelper.getDeviceId(false));
      requstParams.put("_chnl", channelValue);
      requstParams.put("lang", LocaleUtils.getInstance().getLanguage(ctx));
      requstParams.put("_app_version", appVersionValue);
      requstParams.put("is_new", isNewUser());
      requstParams.put("_region", DevicesUtils.getRegion(ctx));
      requstParams.put("client_callback", true);
      // Sent only after a hash has been saved or loaded, so the server can reply with resultCache
      // "same" instead of a full map.
      if (getRequestHash() != null) {
        requstParams.put("cache_code", getRequestHash());
      }
      if (debug) {
        //这个参数仅在debug包携带
        requstParams.put("is_test", true);
      }


      if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
        requstParams.put("proxy", "1");
      }

      if (!TextUtils.isEmpty(AdChannelUtils.getCompanyName())) {
        requstParams.put("_company_name", AdChannelUtils.getCompanyName());
      }

      //兼容用户自定义用户属性
      try {
        // Custom properties are added last, so one with the same name as a built-in key such as
        // "_chnl" overwrites it.
        Map<String, String> customUserPropreties = UserProperties.getUserProperties();
        if (customUserPropreties == null) {
          Logger.logWarn("COM-NewOnlineParams", "注意，用户设置的用户属性获取不到");
        } else {
          Logger.logDebug("COM-NewOnlineParams", "用户设置的用户属性为 = " + customUserPropreties.toString());
          for (String name : customUserPropreties.keySet()) {
            requstParams.put(name, customUserPropreties.get(name));
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return requstParams;
    } catch (Exception e) {
      // Any failure above turns into a RuntimeException that drops the original cause, and it
      // reaches the caller of sync.
      throw new RuntimeException("没有UMENG_APPKEY");
    }

  }

  private void saveToPrefs(Context context, String key, String result) {
    SharedPreferences prefs = getPrefs(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, result);
    editor.apply();
  }

  /**
   * Blocks the calling thread, here the scheduler worker, until the reply arrives or 10,000 ms
   * pass, and throws the future's exceptions for SyncTask to sort.
   */
  private String fetchRemoteConfig(Context context,
      RequestQueue requestQueue, Map<String, Object> rParams) throws Exception {
    RequestFuture<String> requestFuture = RequestFuture.newFuture();
    String json = new Gson().toJson(rParams);

    UserAppHelper.logInfo("COM-NewOnlineParams", "请求参数为 == " + json);

    // The JSON goes into the query string encrypted and signed; scVer names the scheme version to
    // the server.
    String encode_data = CryptoUtils.encrypt(json);
    String sign = CryptoUtils.sign(json);
    String scVer = "1.1";
    String query =
        String.format(
            Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encode_data, sign, scVer);

    StringRequest stringRequest = new StringRequest(Request.Method.POST, buildUrl("/DbtRemoteConfig/getParameter/obtain" + query),
        requestFuture, requestFuture) {
      @Override
      protected boolean useFrameworkEncryption() {
        return true;
      }
    };
    stringRequest.setTag("OnlineConfigNewThread");
    requestQueue.add(stringRequest);

    // RequestFuture acts as both listener and error listener, so a Volley error comes out of get
    // as an ExecutionException.
    String result = requestFuture.get(10000, TimeUnit.MILLISECONDS);
    // The reply body is AES-encrypted and is decrypted here before parseResponse reads it.
    result =
        com.common.common.utils.AesUtils.decrypt(
            result, "YOUR_AES_KEY_16B", "0000000000000000");
    UserAppHelper.logInfo("COM-NewOnlineParams", "json解密成功：" + result);

    return result;
  }

  private static SharedPreferences getPrefs(Context context) {
    return (context)
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }


  private void resetServerTime() {
    serverTime = 0L;
    syncElapsed = 0L;

    PreferenceStore.getInstance().putLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
    PreferenceStore.getInstance().putLong(UserAppHelper.getApplication(), "DBT_DynamicServerTimeKey", 0L);
  }

  private void updateCache(String json) {
    // Filled apart and then put in place whole, so a read on another thread (the sync, a request's
    // statistics) never finds the cache empty or half filled.
    ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    // Empty or "{}" text never replaces a loaded cache; it only creates an empty one when nothing
    // is loaded yet.
    if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
      try {
        JsonParser parser = new JsonParser();
        JsonObject jsonObj = (JsonObject) parser.parse(json);
        for (String key : jsonObj.keySet()) {
          String value = "";
          JsonElement ele = jsonObj.get(key);
          if (ele != null && ele.isJsonPrimitive()) {
            value = ele.getAsString();
          } else if (ele != null) {
            value = ele.toString();
          }
          if (value != null && key != null) {
            cache.put(key, value);
          }
        }
      } catch (Exception e) {
        // Bad JSON leaves an empty map, which is still installed below and replaces any earlier
        // cache.
        cache.clear();
      }
    } else if (instance.paramCache != null) {
      return;
    }
    // Writes through instance rather than this, so the singleton gets the map even when called on
    // another object.
    instance.paramCache = cache;
  }

  /**
   * A new single-thread executor per schedule: the first run waits delay ms, and each later run
   * starts cycle ms after the previous run ends.
   */
  private void startScheduler(Context context, RequestQueue requestQueue, Map<String, Object> params, long delay, long cycle) {
    ScheduledExecutorService tmpScheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigNewThreadPool"));
    tmpScheduler.scheduleWithFixedDelay(new SyncTask(tmpScheduler, context, requestQueue, params),
        delay, cycle, TimeUnit.MILLISECONDS);
    scheduler = tmpScheduler;
  }

  /**
   * One sync attempt per scheduled run; runCount counts failures since the last success or
   * back-off and lives only as long as this task.
   */
  class SyncTask extends TimerTask {

    private int runCount;
    private Context context;
    private RequestQueue queue;
    private Map<String, Object> params;
    private ScheduledExecutorService scheduler;

    public SyncTask(ScheduledExecutorService scheduler, Context context,
        RequestQueue requestQueue, Map<String, Object> rParams) {
      this.context = context;
      this.scheduler = scheduler;
      this.queue = requestQueue;
      this.params = rParams;
    }

    // 连续失败10次后，间隔30分钟再开始同步
    private void onSyncFailed() {
      runCount++;
      UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，重试runCount:" + runCount + "--当前时间:" + System.currentTimeMillis());
      // With the 5,000 ms cycle, ten failures take about 50 seconds plus request time, and then
      // the next attempt waits 1,800,000 ms.
      if (runCount >= 10) {
        UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，重复" + runCount + "次，然后间隔1800000毫秒在开始同步");
        reportFailure();
        runCount = 0;
        scheduleSync(scheduler, context, queue, params, 30 * 60 * 1000L, 5000);
      }
    }

    private void onSyncError(Exception e) {
      if (e != null) {
        UserAppHelper.logInfo("COM-NewOnlineParams", "同步失败，err:" + e.getMessage());
      }
      // A network-level failure re-reads the base URL, so the next attempt can use a host changed
      // by updateHosts.
      baseUrl = NetworkHelper.getInstance().getBaseUrl("remotecfg");
      onSyncFailed();
    }

    private void onEmptyResponse() {
      UserAppHelper.logInfo("COM-NewOnlineParams", "json解析数据为空，准备重试");
      onSyncFailed();
    }

    /**
     * Marks syncRunning for the whole attempt so startSync will not start a second schedule while
     * this one runs.
     */
    @Override
    public void run() {
      markSyncRunning();
      try {
        // The start event is sent once per round of attempts, not on each retry.
        if (runCount == 0) {
          reportStart();
        }
        String result = fetchRemoteConfig(context, queue, params);
        String resultCode = parseResponse(context, result);
        if ("0000".equals(resultCode)) {
          reportSuccess(runCount);
          Sync.markEnd(Sync.TAG_ONLINE);
          UserAppHelper.logInfo("COM-NewOnlineParams", "同步成功,30分钟后再次同步,数据=" + result);
          runCount = 0;
          UserAppHelper.getInstance().onLaunchTaskDone("updateOnlineConfig2", false);
          // The wait before the next sync is set by replacing the whole schedule with a 30-minute
          // initial delay, while failures keep the 5-second cycle.
          scheduleSync(scheduler, context, queue, params, 30 * 60 * 1000L, 5000);
          markParamsReady();
          Logger.logInfo("COM-NewOnlineParams", "通知在线参数已经拿到, 结果 " + isParamsReady());
        } else {
          onEmptyResponse();
        }
      } catch (InterruptedException e) {
        onSyncError(e);
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        onSyncError(e);
      } catch (TimeoutException e) {
        onSyncError(e);
      } catch (Exception e) {
        UserAppHelper.logInfo("COM-NewOnlineParams", "同步程序异常，err:" + e);
        shutdownScheduler(scheduler);
      } finally {
        // Runs on every path, so syncRunning is cleared even after the schedule is shut down.
        markSyncIdle();
      }
    }
  }

  void markSyncRunning() {
    syncRunning = true;
  }

  void markSyncIdle() {
    syncRunning = false;
  }

  // 是否新增用户
  public boolean isNewUser() {
    // A user counts as new while the recorded install count is 0 or 1.
    return InstallTimeUtils.getInstance().getInstallCount(UserAppHelper.getApplication()) < 2;
  }

  /**
   * Posts the value stored for eventName, encrypted and signed, to the callback endpoint; the
   * reply's code decides success or retry through onCallbackResult.
   */
  void reportCallback(String eventName) {
    String result = abValues.get(eventName);
    if (result != null) {

      String url = buildUrl("/DbtRemoteConfig/getParameter/callback");

      String encode_data = CryptoUtils.encrypt(result);
      String sign = null;
      try {
        sign = CryptoUtils.sign(result);
      } catch (Exception e) {
        e.printStackTrace();
      }
      //拼接url请求上报
      String realUrl = url + String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s", encode_data, sign);
      Logger.logInfo("COM-NewOnlineParams",
          "【callback】上报事件名称 = " + eventName + " 上报数据 = " + result + " 上报地址 = " + realUrl);

      final StringRequest stringRequest = new StringRequest(Request.Method.POST, realUrl,
          new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
              String json = com.common.common.utils.AesUtils.decrypt(response,
                  "YOUR_AES_KEY_16B", "0000000000000000");
              Logger.logInfo("COM-NewOnlineParams", "【callback】json解密成功：" + json);
              // A reply that is not JSON, or that has no "code", ends here with neither success
              // nor retry, so the event stays in abValues.
              if (json != null) {
                JSONObject jsonObj;
                try {
                  jsonObj = new JSONObject(json);
                  String code = jsonObj.getString("code");
                  if ("0000".equals(code)) {
                    onCallbackResult(true, eventName);
                  } else {
                    onCallbackResult(false, eventName);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // A transport or HTTP failure counts as a failed report and goes through the same retry
          // path.
          onCallbackResult(false, eventName);
        }
      }) {
        @Override
        protected boolean useFrameworkEncryption() {
          return true;
        }
      };
      stringRequest.setTag("OnlineConfigNewCallbackThread");
      requestQueue.add(stringRequest);
    }
  }

  /**
   * Retries only events that have a counter, which onEventMatched creates at "0".
   */
  void scheduleRetry(String eventName) {
    String countKey = eventName + "_RETRY_COUNT";
    String value = abValues.get(countKey);
    if (value != null) {
      int count = Integer.parseInt(value);
      // The counter goes 0→1, 1→2 and 2→3 on three failures, each followed by a retry 10 seconds
      // later; the fourth failure sees 3 and drops the event and its counter, so an event gets
      // four attempts at most.
      if (count < 3) {
        abValues.put(countKey, (++count) + "");
        // The delay is posted to the main looper; reportCallback only enqueues the request, so it
        // does not block that thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
          @Override
          public void run() {
            reportCallback(eventName);
          }
        }, 10 * 1000L);
      } else {
        abValues.remove(eventName);
        abKeys.remove(eventName);
        abValues.remove(countKey);
      }
    }
  }

  void saveTimeZone(String timezone) {
    if (timezone != null) {
      serverTimeZone = timezone;
      PreferenceStore.getInstance().putString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", timezone);
    }
  }

  /**
   * Builds fresh parameters and restarts the schedule with no initial delay, replacing any
   * schedule that is running.
   */
  public OnlineConfigManager sync(String dbtId, String channel, String appVersion) {
    params = buildParams(appContext, dbtId, channel, appVersion);
    scheduleSync(scheduler, appContext, requestQueue, params, 0, 5000);
    return getInstance();
  }

  /**
   * Reads a remote flag with a default of false, so the statistics calls are skipped until the
   * server turns them on.
   */
  public boolean isReportEnabled() {
    return RemoteConfig.getBoolean("isReportDBTOnlineConfigSyncResult", false);
  }

  //获取缓存的hash_code
  void loadRequestHash(){
    Logger.logInfo("COM-NewOnlineParams", "getCachedRequestHash begin...");
    // Keeps any hash already in memory when nothing is stored.
    String result = getPrefs(UserAppHelper.getApplication())
        .getString(REQUEST_HASH_PREF_KEY,"");
    if (!TextUtils.isEmpty(result)){
      Logger.logInfo("COM-NewOnlineParams", "getCachedRequestHash " + result);
      requestHash = result;
    }
  }

  /**
   * Starts a report only for events the server sent, and only once; an existing counter means a
   * report or retry is already in progress.
   */
  public void onEventMatched(String eventName) {
    if (abValues != null && abValues.containsKey(eventName)) {
      Logger.logInfo("COM-NewOnlineParams", "【callback】匹配到事件名称 = " + eventName);
      String countKey = eventName + "_RETRY_COUNT";
      if (abValues.containsKey(countKey)) {
        Logger.logInfo("COM-NewOnlineParams",
            "匹配到事件名称 = " + eventName + " 当前重试次数 = " + abValues.get(countKey));
      } else {
        Logger.logInfo("COM-NewOnlineParams", "【callback】上报事件名称 = " + eventName);
        // The counter is created before the request is sent, so a second match during the request
        // does not send it again.
        abValues.put(countKey, "0");
        reportCallback(eventName);
      }
    }
  }


  //保存下发的hash_code，之后请求时携带
  void saveRequestHash(String hash){
    // Empty hashes are ignored, so a blank resultHashCode never clears the saved one.
    if (!TextUtils.isEmpty(hash)) {
      requestHash = hash;
      SharedPreferences.Editor editor = getPrefs(UserAppHelper.getApplication()).edit();
      editor.putString(REQUEST_HASH_PREF_KEY, hash);
      editor.apply();

    }
  }

  public void markParamsReady() {
    paramsReady = true;
  }

  /**
   * Returns a copy, so callers can change it without touching the shared cache.
   */
  HashMap<String, String> getCachedParams() {
    if (getInstance().paramCache == null) {
      String json =
          getPrefs(UserAppHelper.getApplication()).getString(JSON_CACHE_KEY, "");
      updateCache(json);
    }

    return new HashMap<>(instance.paramCache);
  }

  /**
   * Registers a launch task only when the network is up, and SyncTask marks it done after the
   * first success; all three arguments are empty, so buildParams uses its defaults.
   */
  public OnlineConfigManager refresh() {

    if (NetworkUtils.isNetworkAvailable(appContext)) {
      UserAppHelper.getInstance().registerLaunchTask("updateOnlineConfig2", false);
    }

    Sync.markStart(Sync.TAG_ONLINE);
    NetworkHelper.getInstance().updateHosts();
    String dbtId = "";
    String channel = "";
    String appVersion = "";
    return sync(dbtId, channel, appVersion);
  }

  /**
   * Advances the saved server time by the elapsed time since the sync: with time 5,000,000, saved
   * elapsed 20,000 and current elapsed 35,000, the result is 5,015,000.
   */
  public long getServerTimeNow() {
    long serverTime = getServerTime();
    if (serverTime == 0) {
      return 0;
    }
    long elapsed = SystemClock.elapsedRealtime();
    long syncElapsed = getDynamicServerTime();
    // elapsedRealtime restarts at boot, so a saved reading above the current one means a reboot;
    // the saved time is cleared and 0 returned until the next sync.
    if (syncElapsed == 0 || syncElapsed > elapsed) {
      resetServerTime();
      return 0;
    } else {
      return serverTime + (elapsed - syncElapsed);
    }
  }

  private long getServerTime() {
    if (serverTime == null) {
      serverTime = PreferenceStore.getInstance().getLong(UserAppHelper.getApplication(), "DBT_ServerTimeKey", 0L);
    }
    return serverTime;
  }

  /**
   * Success removes the event, its key and its counter, so no later notifyCallbacks sends it
   * again.
   */
  void onCallbackResult(boolean result, String eventName) {
    if (result) {
      abValues.remove(eventName);
      abKeys.remove(eventName);
      abValues.remove(eventName + "_RETRY_COUNT");
      Logger.logInfo("COM-NewOnlineParams", "【callback】" + eventName + " 上报成功，移除缓存。");
    } else {
      Logger.logInfo("COM-NewOnlineParams", "【callback】" + eventName + " 10s 后重试上报。");
      scheduleRetry(eventName);
    }
  }

  /**
   * An empty stored value is returned as null, so callers only see a zone that the server sent.
   */
  public String getTimeZone() {
    if (serverTimeZone == null) {
      serverTimeZone = PreferenceStore.getInstance().getString(UserAppHelper.getApplication(), "DBT_ServerTimeZoneKey", "");
    }
    return TextUtils.isEmpty(serverTimeZone) ? null : serverTimeZone;
  }

  //获取请求时的hash_code
  public String getRequestHash(){
    return requestHash;
  }

  /**
   * Each listed event goes through onEventMatched, which skips events already being reported.
   */
  public void notifyCallbacks(){
    if (!abKeys.isEmpty()) {
      Logger.logInfo("COM-NewOnlineParams", "【callback】 通知事件上报,所有abValueMap事件");
      for (String eventName : abKeys) {
        onEventMatched(eventName);
      }
    }
  }

  public boolean isParamsReady() {
    return paramsReady;
  }

  /**
   * Returns false without action while an attempt is running; otherwise it restarts the schedule
   * immediately with the params from the last sync.
   */
  public boolean startSync() {
    if (!syncRunning) {
      scheduleSync(scheduler, appContext, requestQueue, params, 0, 5000);
      return true;
    } else {
      return false;
    }
  }
}
