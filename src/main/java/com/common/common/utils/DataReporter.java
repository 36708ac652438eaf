/*
 * Records a tagged value by forwarding the tag and value to EventReporter.onEvent as one event.
 * The context argument is not read.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.EventReporter;

/**
 * 按标签记录一条数据（作为事件统计上报）
 */
public class DataReporter {
    private static final DataReporter instance = new DataReporter();

    public static DataReporter getInstance() {
        return instance;
    }

    public void record(Context context, String tag, String dataVal) {
        EventReporter.onEvent(tag, dataVal);
    }
}
