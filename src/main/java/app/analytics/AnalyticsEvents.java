/*
 * Holds two public, static and mutable values shared across the program: a retry count of four and
 * an ordered list of ad event names.
 */
package app.analytics;

public class AnalyticsEvents {
    public static int maxRetries = 4;
    public static String[] eventNames = {
            "dbt_ad_request",        // 广告请求
            "dbt_ad_success",       // 广告请求成功
            "dbt_ad_show",         // 广告展示
            "dbt_ad_click",        // 广告被点击
            "dbt_ad_showTimeOut",
            "dbt_ad_videoComplete",
            "dbt_ad_requestError",
            "dbt_ad_showError"
    };
}
