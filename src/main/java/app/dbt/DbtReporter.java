/*
 * Passes startup timing events to the shared performance logger, as start or post-first records,
 * only when the remote enable_dbt_performance value converts to a nonzero int.
 */
package app.dbt;

import app.onlineconfig.RemoteConfig;
import com.common.common.utils.LoginTypeConverter;
import com.common.common.utils.PerformanceLogger;

/**
 * 报启动时间统计
 */
public class DbtReporter {

    public static String startTotalEvent = "dbt_start_total";//dbt总启动时间

    public static String gameActEvent = "dbt_gameAct";

    public static String onlineConfigEvent = "dbt_online_config";//dbt online config

    public static String postFirstEvent = "dbt_post_first_event";

    public static String applicationEvent = "dbt_appliction";//dbt事件

    /**
     * Set once when the class loads, so later remote config changes do not switch recording on or
     * off; 0 is the fallback given to the converter.
     */
    private static boolean performanceEnabled = LoginTypeConverter.toInt(RemoteConfig.getConfig("enable_dbt_performance"), 0) != 0;

    public static void reportStart(String event) {
        if (performanceEnabled) {
            PerformanceLogger.getInstance().recordStart(event);
        }
    }

    public static void reportPostFirst(String event) {
        if (performanceEnabled) {
            PerformanceLogger.getInstance().recordPostFirst(event);
        }
    }
}
