/*
 * Builds the device map sent with statistics and request parameters. The map holds only the brand,
 * under "_brand".
 */
package com.common.newstatistic;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息（用于统计和请求公共参数）
 */
public class DeviceStatistics {
    private static volatile DeviceStatistics instance;

    private DeviceStatistics(Context context) {
    }

    public static DeviceStatistics getInstance(Context context) {
        // Double-checked locking on the volatile field creates a single instance. The context is
        // not kept, and it is ignored after the first call.
        if (instance == null) {
            synchronized (DeviceStatistics.class) {
                if (instance == null) instance = new DeviceStatistics(context);
            }
        }
        return instance;
    }

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        // A null brand becomes "UNKNOWN". Each call returns a new map that the caller may change.
        info.put("_brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
        return info;
    }
}
