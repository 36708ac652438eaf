/*
 * Records analytics events in memory, persists them to a local SQLite table and posts them in
 * batches to a remote endpoint on a schedule. onEvent builds a bean with a random id and puts it
 * in the cache. After an upload run has set started, each event also queues CacheFlushTask on the
 * executor passed to init to save the cache to the DB. onAppBackground starts a single-thread
 * scheduler running UploadTask every 2 s; each run flushes the cache, picks one batch, stamps an
 * upid, encrypts and posts it through Volley, and deletes the rows when the reply code is "0".
 * Success reschedules after a remote-config interval, and 15 failures in a row reschedule after 60
 * s.
 */
package com.common.common.statistic2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AdChannelUtils;
import com.common.common.utils.AdConfig;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.InstallInfoHelper;
import com.common.common.utils.InstallTimeUtils;
import com.common.common.utils.Logger;
import com.common.common.utils.NamedThreadFactory;
import app.onlineconfig.RemoteConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 事件统计：缓存事件、写入本地数据库并定时上报到服务器
 * <p>
 * 线程安全：每条数据在缓存中存储的是一个LinkedHashMap，这里采用synchronized来保证线程安全
 */
public class StatisticsUploader {
    /**
     * Lazily created singleton; volatile is what makes the double-checked locking in getInstance
     * publish a fully built object.
     */
    private static volatile StatisticsUploader instance;

    /* 是否初始化过 */
    private static boolean initialized = false;

    /* 慢慢填充的缓存 */
    private LinkedHashMap<String, StatisticsBean2>                cache;
    /**
     * Batches loaded from the DB, grouped by upid in load order; loadPendingBeans hands out and
     * removes one group per call, and only queries the DB again once this map is empty.
     */
    private LinkedHashMap<String, ArrayList<StatisticsBean2>> upCache;

    private Context         context;
    private ExecutorService executor;
    private RequestQueue    requestQueue;
    private Gson            gson;
    /**
     * Set true by the first UploadTask run and reset to false by isDbReady when the helper is
     * missing; until then onEvent leaves events in memory only.
     */
    private boolean         started;

    /**
     * One reusable Runnable, created on first need and resubmitted for every flush.
     */
    private CacheFlushTask cacheWriteTask;

    private StatisticsUploader() {
        started = false;
    }

    /**
     * Must run before onEvent or onAppBackground do anything, since the initialized flag set here
     * is their only gate. A null requestQueue makes getRequestQueue build a new Volley queue on
     * every upload.
     */
    public static StatisticsUploader init(Context context, RequestQueue requestQueue, ExecutorService threadPool) {
        getInstance().context = context;
        getInstance().requestQueue = requestQueue;
        getInstance().executor = threadPool;
        getInstance().initDb(context);
        getInstance().log("初始化完成");
        initialized = true;
        return getInstance();
    }

    private void initDb(Context context) {
        // The helper is assigned before table creation, so even if creating the table throws (the
        // exception is swallowed) isDbReady reports true.
        dbHelper = new StatisticsDbHelper(context, null);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.createTable(db, new StatisticsDao2());
        } catch (Exception ignore) {
        }
    }


    public static StatisticsUploader getInstance() {
        if (instance == null) {
            synchronized (StatisticsUploader.class) {
                if (instance == null) instance = new StatisticsUploader();
            }
        }
        return instance;
    }

    /*
     * 获取url地址
     */
    private String buildUrl(String subUrl) {
        if (UserAppHelper.isTestMode()) {
            return NetworkHelper.getInstance().getHost("oldevent") + subUrl;
        } else {
            return NetworkHelper.getInstance().getHost("oldevent") + subUrl;
        }
    }

    /* 保存映射的数据库 增删改 */
    private StatisticsDbHelper dbHelper;

    /**
     * scheduledTask holds the current periodic UploadTask; every reschedule cancels it first so
     * only one task stays scheduled.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?>       scheduledTask;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            return Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Events counted since the last flush; reset by onCounterTick and flushCacheToDb.
     */
    private int cacheCount;

    /**
     * If buildRequestBean returns null, or the bean has an empty appId, nothing is scheduled and
     * polling stays stopped until another reschedule call.
     */
    private void startPolling(long delayMillis, long intervalMillis) {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("Statistics2ThreadPool"));
        }

        RqStatisBean2 requestBean = buildRequestBean();
        if (requestBean == null) {
            return;
        }
        if (!TextUtils.isEmpty(requestBean.getAppId())) {
            // 任务使用重新构建的请求参数
            UploadTask task = new UploadTask(buildRequestBean());
            // With fixed delay, the next run starts 2000 ms after the previous one returns, so
            // runs of a task never overlap.
            scheduledTask = scheduler.scheduleWithFixedDelay(task,
                    delayMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 应用切到后台
     */
    public void onAppBackground() {
        if (!isEnabled()) return;
        // Cancels any pending schedule and polls at once, so events are sent when the app leaves
        // the foreground.
        uploadNow();
    }

    /**
     * 触发事件统计
     *
     * @param eventId 事件ID
     * @param label   事件名称
     */
    public synchronized static void onEvent(String eventId, String label) {
        // Static synchronized locks on the class, so concurrent events are created and cached one
        // at a time.
        if (!isEnabled()) return;
        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)：" + eventId + "/" + label);
        String date = getInstance().getTodayDate();

        StatisticsBean2 statisticsBean2 = getInstance().createBean(eventId, label, date);

        // Keyed by the bean's own random uuid, so every event is a separate entry even when id and
        // label repeat.
        getInstance().addToCache(statisticsBean2.getUuid(), statisticsBean2);

        // 只有启动过才将缓存数据写入到本地数据库
        if (getInstance().started) {
            // Recreates the DB helper if it is missing. isDbReady also clears started in that
            // case.
            getInstance().initDbIfNeeded(UserAppHelper.getApplication());
            getInstance().onCounterTick();
        }
    }

    private boolean isDbReady() {
        if (dbHelper == null) {
            started = false;
            return false;
        }
        return true;
    }

    private void initDbIfNeeded(Context context) {
        if (!isDbReady()) {
            initDb(context);
        }
    }

    private String generateUpid() {
        // A random UUID with dashes removed: 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * New beans start with STATUS_PENDING and no upid; loadPendingBeans assigns the upid when it
     * first puts them in a batch.
     */
    private StatisticsBean2 createBean(String eventId, String label, String date) {
        StatisticsBean2 statisticsBean2 = new StatisticsBean2();
        statisticsBean2.setUuid(generateUpid());
        statisticsBean2.setEvent(eventId);
        statisticsBean2.setLabel(label);
        statisticsBean2.setTstamp(System.currentTimeMillis());
        statisticsBean2.setDate(date);
        statisticsBean2.setStatus(STATUS_PENDING);
        statisticsBean2.setVer(getAppVersion(UserAppHelper.getApplication()));
        return statisticsBean2;
    }

    /* 将事件放入内存缓存 */
    private void addToCache(String key, StatisticsBean2 statisticsBean2) {
        // The map is created outside any lock; every later read or write of it synchronizes on the
        // map itself.
        if (cache == null) {
            cache = new LinkedHashMap<>();
        }
        synchronized (cache) {
            cache.put(key, statisticsBean2);
        }
    }

    /**
     * The threshold is 1, so every call queues a flush. Example: cacheCount goes 0 to 1, 1 >= 1 is
     * true, the flush runs and the counter returns to 0.
     */
    private void onCounterTick() {
        cacheCount++;
        if (cacheCount >= 1) {
            log("点击次数超过阈值1");
            if (cacheWriteTask == null) {
                cacheWriteTask = new CacheFlushTask();
            }
            // Uses the executor supplied to init, so init must have been given one.
            executor.execute(cacheWriteTask);
            cacheCount = 0;
        }
    }

    /**
     * Writes every cached bean to the DB off the calling thread.
     */
    private class CacheFlushTask implements Runnable {

        @Override
        public void run() {
            if (!isDbReady()) {
                return;
            }
            if (cache == null || cache.isEmpty()) {
                return;
            }

            log("将缓存写入本地DB size: " + cache.size());
            /* 将缓存同步到本地DB */
            synchronized (cache) {
                dbHelper.saveAll(cache.values());
                cache.clear();
            }
        }
    }

    /**
     * 启动轮询
     */
    synchronized void uploadNow() {
        log("应用切到后台立即上报一次");
        if (scheduledTask != null) {
            // cancel(false) lets a run that is already in progress finish instead of interrupting
            // it.
            scheduledTask.cancel(false);
        }
        startPolling(0, 2000);
    }

    /**
     * 启动轮询
     */
    synchronized void scheduleNextUpload() {
        // Called from inside the running UploadTask. The single scheduler thread starts the new
        // task only after that run returns.
        long intervalTime = getPollIntervalMs();
        log("成功后延迟：" + intervalTime + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        startPolling(intervalTime, 2000);
    }

    /**
     * 失败了，指定60s后再次轮询
     */
    synchronized void scheduleRetryLater() {
        // After MAX_RETRY_COUNT failures, polling pauses 60 s before a fresh task with a new retry
        // count takes over.
        int delayMillis = 60000;
        log("失败了15次后，延迟：" + delayMillis + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        startPolling(delayMillis, 2000);
    }

    /**
     * Reads the poll interval in seconds from remote config. Example: "30" gives 30000 ms; an
     * empty or non-numeric value gives 60000 ms.
     */
    private long getPollIntervalMs() {
        String eventfreq_s = RemoteConfig.getConfig("eventfreq_s");
        if (TextUtils.isEmpty(eventfreq_s)) {
            return 60 * 1000;
        }

        log("获取在线参数的轮询时间(秒)：" + eventfreq_s);
        try {
            // Multiplying by 1000L does the arithmetic in long, so large second values don't
            // overflow int.
            return Integer.valueOf(eventfreq_s) * 1000L;
        } catch (Exception e) {
            log("在线参数转换失败：" + eventfreq_s);
            return 60 * 1000L;
        }
    }

    /**
     * 任务
     */
    private class UploadTask extends TimerTask {
        /**
         * Per-task counter; a rescheduled task starts again from 0.
         */
        int retryCount = 0;

        private RqStatisBean2 requestBean;
        /**
         * Once set, any run of this task that still fires returns at once, so the task can't
         * reschedule twice.
         */
        boolean finished = false;

        public UploadTask(RqStatisBean2 rqStatisBean2) {
            this.requestBean = rqStatisBean2;
        }

        @Override
        public void run() {
            log("子线程轮询开始");
            if (finished) {
                log("子线程已结束");
                return;
            }
            if (!isDbReady()) {
                log("没有初始化");
                return;
            }
            // From here on onEvent writes each event to the DB through CacheFlushTask.
            started = true;
            try {
                // doUpload returns 1 on success or when there is nothing to send, and -1 when
                // offline or on any failure.
                if (doUpload(requestBean) == 1) {
                    log("数据上报成功");
                    finished = true;
                    getInstance().scheduleNextUpload();
                } else {
                    // Example: a failure every 2 s reaches 15 after about 28 s plus request time,
                    // then switches to the 60 s delay.
                    retryCount += 1;
                    log("上报失败，重试次数：" + retryCount);
                    if (retryCount >= MAX_RETRY_COUNT) {
                        log("上报失败，重试大于了要求次数：" + MAX_RETRY_COUNT);
                        finished = true;
                        getInstance().scheduleRetryLater();
                    }
                }
            } catch (Exception err) {
                // An exception that escapes doUpload is only logged: retryCount is not raised and
                // the task keeps its 2 s cadence.
                log("轮询程序异常：" + err.getMessage());
            }
            log("等待下一次轮询");
        }

    }

    private int doUpload(RqStatisBean2 requestBean) {
        boolean networkAvailable = isNetworkAvailable();
        // The cache is flushed even without a network, so events survive in the DB until a later
        // run.
        flushCacheToDb(networkAvailable);
        if (!networkAvailable) {
            log("没有网络");
            return -1;
        }
        ArrayList<StatisticsBean2> requestList = loadPendingBeans();
        // An empty queue counts as success, so polling drops back to the normal interval.
        if (requestList == null || requestList.isEmpty()) {
            log("没有要同步的数据");
            return 1;
        }
        // The batch's upid is the request uuid. Rows keep that upid in the DB, so a resent batch
        // carries the same id.
        requestBean.setUuid(requestList.get(0).getUpid());
        // The app version reported is that of the batch's rows, falling back to the current value
        // when they have none.
        if (TextUtils.isEmpty(requestList.get(0).getVer())) {
            requestBean.setAppVer(getAppVersion(UserAppHelper.getApplication()));
        } else {
            requestBean.setAppVer(requestList.get(0).getVer());
        }
        String oaid = DevicesUtils.getOaid();
        requestBean.setOaid(oaid == null ? "" : oaid);
        requestBean.setData(requestList);

        try {
            String responseJson = upload(requestBean);
            String result = parseResult(responseJson);
            if ("0".equals(result)) {
                log("上传服务器成功");
                // Rows are removed only on code "0"; any other reply leaves them pending for a
                // later run.
                deleteUploaded(requestList);
                log("删除已同步的本地数据");
            } else {
                log("同步失败");
                return -1;
            }
        } catch (InterruptedException e) {
            log("同步失败，InterruptedException:" + e.getMessage());
            // Restores the interrupt flag that future.get cleared.
            Thread.currentThread().interrupt();
            return -1;
        } catch (ExecutionException e) {
            log("同步失败，ExecutionException:" + e.getMessage());
            return -1;
        } catch (TimeoutException e) {
            log("同步失败 TimeoutException:" + e.getMessage());
            return -1;
        } catch (Exception err) {
            log("同步程序异常，err:" + err);
            return -1;
        }
        return 1;
    }

    private void flushCacheToDb(boolean isNetWork) {
        // Unlike CacheFlushTask this does not check the helper itself; UploadTask has already
        // checked isDbReady before calling it.
        if (cache == null || cache.isEmpty()) {
            return;
        }
        log("将缓存写入到本地DB cache size:" + cache.size());

        synchronized (cache) {
            dbHelper.saveAll(cache.values());
            cache.clear();
        }
        cacheCount = 0;
    }


    /**
     * The RequestFuture is both listener and error listener, so future.get blocks this worker
     * thread for up to 10 s. A Volley error comes back as ExecutionException and a late reply as
     * TimeoutException.
     */
    private String upload(RqStatisBean2 requestBean) throws Exception {
        log("开始上传到服务器");
        RequestFuture<String> future = RequestFuture.newFuture();
        String url = buildUrl("/EventStatSeqRTServ/report.do");
        ParamsRequest request = new ParamsRequest(Request.Method.POST,
                url, buildRequestParams(requestBean), future, future);

        // The tag lets every upload request be cancelled together through the queue.
        request.setTag("Statistics2Thread");
        getRequestQueue().add(request);
        String response = future.get(10000L, TimeUnit.MILLISECONDS);
        log("服务器返回：" + response);
        return response;
    }

    /**
     * A POST whose form fields come from the map given to it. The retry policy allows one 10 s
     * attempt with no retries, matching the 10 s wait in upload.
     */
    private class ParamsRequest extends StringRequest {
        private HashMap<String, String> params;

        public ParamsRequest(int method, String url, HashMap<String, String> params,
                             Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
            super(method, url, responseListener, errorListener);
            this.params = params;
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // With a null map it falls back to StringRequest's own parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }

    /**
     * 加密
     */
    private HashMap<String, String> buildRequestParams(RqStatisBean2 requestBean) throws Exception {
        // The whole request bean, including its data list, is serialized to JSON before
        // encryption.
        String bodyStr = getGson().toJson(requestBean, RqStatisBean2.class);
        log("入参json："+bodyStr);
        return buildParams(bodyStr, "3.1", "statVer");
    }

    /**
     * Produces three form fields: the version under the given key, the encrypted JSON under
     * ENCODE_DATA, and a signature of the plain JSON under sign.
     */
    private HashMap<String, String> buildParams(String bodyStr, String verStr, String key) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, verStr);
        map.put("ENCODE_DATA", CryptoUtils.encrypt(bodyStr));
        map.put("sign", CryptoUtils.sign(bodyStr));
        log("加密后："+map.toString());
        return map;
    }

    private String parseResult(String responseJson) {
        String flag = "-1";
        try {
            // Only a reply whose code is "0" counts as success. A null or non-JSON response throws
            // and is logged, giving "-1".
            if (!"0".equals(new JSONObject(responseJson).optString("code"))) {
                return flag;
            }
            return "0";
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return flag;
    }

    private void deleteUploaded(ArrayList<StatisticsBean2> requestList) {
        dbHelper.deleteAll(requestList);
    }

    /**
     * Picks one batch in priority order: a leftover upCache group; else DB rows from
     * queryUploadFailed, grouped by upid with the first group returned; else up to 100 rows of a
     * previous version; else up to 100 pending rows.
     */
    private ArrayList<StatisticsBean2> loadPendingBeans() {
        if (upCache != null && !upCache.isEmpty() && upCache.size() > 0) {
            String currUpid = (String) upCache.keySet().toArray()[0];
            log("发现有上传不成功的缓存数据key：" + currUpid);
            ArrayList<StatisticsBean2> beans = upCache.get(currUpid);
            upCache.remove(currUpid);
            log("发现有上传不成功的缓存数据条数：" + beans.size());
            return beans;
        }

        List<StatisticsBean2> result = new ArrayList<StatisticsBean2>();
        // Every group is cached in upCache and the first one is removed from it, so the remaining
        // groups are sent on later runs without querying again.
        List<StatisticsBean2> query = dbHelper.queryUploadFailed(STATUS_PENDING);
        if (query != null && !query.isEmpty()) {
            log("查询本地DB上传不成功的数据条数：" + query.size());
            if (upCache == null) {
                upCache = new LinkedHashMap<>();
            }
            String firstUpid = "";
            for (StatisticsBean2 bean : query) {
                // firstUpid becomes the first upid that is not empty.
                if (TextUtils.isEmpty(firstUpid)) {
                    firstUpid = bean.getUpid();
                }
                if (upCache.containsKey(bean.getUpid())) {
                    upCache.get(bean.getUpid()).add(bean);
                } else {
                    ArrayList<StatisticsBean2> beans = new ArrayList<>();
                    beans.add(bean);
                    upCache.put(bean.getUpid(), beans);
                }
            }
            result = upCache.remove(firstUpid);
        } else {
            String firstVer = "";
            // Only rows matching the first row's version are kept, so a batch holds a single
            // version. Example: rows v1, v1, v2 give a batch of the two v1 rows.
            query = dbHelper.queryPreviousVersion(STATUS_PENDING,
                    MAX_QUERY_SIZE,
                    getAppVersion(UserAppHelper.getApplication()));
            if (query != null && !query.isEmpty() ) {
                log("发现上一版本有没有上传的数据(最大条数100)条数:" + query.size());
                for (StatisticsBean2 bean : query) {
                    if (TextUtils.isEmpty(firstVer)) {
                        firstVer = bean.getVer();
                        log("上一版本的版本号:" + firstVer);
                    }
                    if (bean.getVer().equals(firstVer)) {
                        result.add(bean);
                    }
                }

            } else {
                query = dbHelper.queryPending(STATUS_PENDING, MAX_QUERY_SIZE);
                log("查询本地DB未上传的数据条数(最大条数" + MAX_QUERY_SIZE + ")：" + query.size());

                result = query;
            }
            if (!result.isEmpty()) {
                log("最终准备上报的数据条数(最大条数" + MAX_QUERY_SIZE + ")：" + result.size());
                // A new upid is stamped on the batch and saved back, so if the upload fails these
                // rows reload as one group with the same id.
                String upid = generateUpid();
                for (StatisticsBean2 bean : result) {
                    bean.setUpid(upid);
                }
                dbHelper.saveAll(result);
            }
        }

        log("准备上传的数据条数：" + result.size());
        // Returns the list itself when it is already an ArrayList; otherwise copies it into one.
        if (result instanceof ArrayList) return (ArrayList) result;
        ArrayList<StatisticsBean2> tList = new ArrayList<StatisticsBean2>();
        tList.addAll(result);
        return tList;
    }

    private static boolean isEnabled() {
        return initialized;
    }

    /**
     * 查询本地数据时使用的状态值
     */
    private static final int  STATUS_PENDING       = 1;
    /**
     * 单次查询的最大条数
     */
    private static final int  MAX_QUERY_SIZE       = 100;
    /**
     * 上报失败的最大重试次数
     */
    private static final int  MAX_RETRY_COUNT                   = 15;

    private void log(String msg) {
        Logger.d("COM-Statistics2", msg);
    }

    private static boolean isNetworkAvailable() {
        // Decides whether doUpload sends or returns -1 with "no network".
        return NetworkUtils.isConnected(UserAppHelper.getApplication());
    }

    /**
     * Collects device, channel and install identifiers for the request. An exception partway
     * through is logged and returns the bean filled so far; null comes back only if the channel
     * lookup throws before the bean is created.
     */
    private RqStatisBean2 buildRequestBean() {
        RqStatisBean2 requestBean = null;
        try {
            String cid = AdConfig.getInstance().getChannel();
            requestBean = new RqStatisBean2();
            requestBean.setAdId(AdConfig.getInstance().getAdId()+"");
            requestBean.setOriChnl(AdConfig.getInstance().getOriginalChannel());
            requestBean.setAppId(AdChannelUtils.getInstance().getAppId());
            requestBean.setPkg(UserAppHelper.getApplication().getPackageName());
            requestBean.setChnl(cid);
            requestBean.setDevType("1");
            requestBean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            requestBean.setDeviceId(DevicesUtils.getDeviceId(false));
            requestBean.setAdrid(DevicesUtils.getAndroidId());
            requestBean.setImei(DevicesUtils.getImei());
            requestBean.setImsi(DevicesUtils.getImsi());
            requestBean.setDevsn(DevicesUtils.getDevSn());
            requestBean.setMac(DevicesUtils.getMac(null));
            requestBean.setAfid(AdChannelUtils.getAfid(UserAppHelper.getApplication()));
            requestBean.setCamp(AdChannelUtils.getCampaign(UserAppHelper.getApplication()));
            requestBean.setSite_id(AdChannelUtils.getSiteId(UserAppHelper.getApplication()));
            requestBean.setMedia(AdChannelUtils.getMedia(UserAppHelper.getApplication()));
            requestBean.setFstTime(InstallTimeUtils.getFirstInstallTime(context));
            requestBean.setInstallVer(InstallInfoHelper.getInstance().getInstallVersion(context));
            requestBean.setTimeSp(System.currentTimeMillis());
        } catch (Exception err) {
            log("构建requestBean出错，" + err.getMessage());
        }
        return requestBean;
    }

    /**
     * 获取当前版本
     */
    public String getAppVersion(Context ctx) {
        // The value stored as each bean's ver, and used to split batches by version, is whatever
        // UserAppHelper.getChannelId returns.
        return UserAppHelper.getChannelId(ctx);
    }

    /**
     * Returns the date in GMT+8 as yyyyMMdd digits. Example: March 7 of a four-digit year Y gives
     * Y*10000+307. The padded format is used only when that sum does not have 8 digits.
     */
    private String getTodayDate() {
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        Calendar calendar = Calendar.getInstance(tz, Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String date = "" + (year * 10000 + month * 100 + day);
        if (date.length() == 8) return date;
        else return String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
    }

}
