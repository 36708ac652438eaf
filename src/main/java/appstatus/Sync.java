/*
 * Measures how long each startup sync takes: markStart stamps a tag and markEnd logs the elapsed
 * milliseconds.
 */
package appstatus;

import com.common.common.utils.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 启动时各项同步的开始/结束标记（如在线参数），结束时记录耗时
 */
public class Sync {
    public static final String TAG_ONLINE = "online_config";

    /**
     * A later markStart with the same tag overwrites the earlier stamp.
     */
    private static final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static void markStart(String tag) {
        starts.put(tag, System.currentTimeMillis());
    }

    public static void markEnd(String tag) {
        // remove means a second markEnd, or one with no start, logs nothing.
        Long start = starts.remove(tag);
        if (start != null) {
            Logger.logInfo("COM-Sync", tag + " 完成, 耗时(ms): " + (System.currentTimeMillis() - start));
        }
    }
}
