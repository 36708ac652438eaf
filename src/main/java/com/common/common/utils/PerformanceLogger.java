/*
 * Records named timing points in insertion order, each as milliseconds since the first
 * recordStart. Every method is synchronized, so callers on any thread share the one map and
 * origin.
 */
package com.common.common.utils;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Start-up timings: each event is kept with the milliseconds since the first recordStart
 * (which marks the start).
 */
public class PerformanceLogger {

    private static final PerformanceLogger instance = new PerformanceLogger();
    private final Map<String, Long> records = new LinkedHashMap<>();
    /**
     * -1 marks that no start has been recorded yet.
     */
    private long firstStart = -1;

    public static PerformanceLogger getInstance() {
        return instance;
    }

    public synchronized void recordStart(String event) {
        long now = SystemClock.elapsedRealtime();
        // Only the first call sets the origin, so its event records 0. A later start 150 ms on
        // records 150.
        if (firstStart < 0) {
            firstStart = now;
        }
        // Repeating an event name replaces its time but keeps its original position in the map.
        records.put(event, now - firstStart);
        Logger.logDebug("COM-Performance", "start " + event);
    }

    public synchronized void recordPostFirst(String event) {
        long now = SystemClock.elapsedRealtime();
        // Before any recordStart, events record 0 and do not set the origin.
        long elapsed = firstStart < 0 ? 0 : now - firstStart;
        records.put(event, elapsed);
        Logger.logInfo("COM-Performance", event + " " + elapsed + "ms");
    }

    public synchronized Map<String, Long> getRecords() {
        // Returns a copy, so callers can iterate it while recording goes on.
        return new LinkedHashMap<>(records);
    }
}
