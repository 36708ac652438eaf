/*
 * Hands out one cached thread pool per name, created on first request and kept in a static map for
 * the life of the process.
 */
package com.common.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared cached thread pool per name. */
public class ThreadPoolHelper {

    private static final Map<String, ThreadPoolHelper> helpers = new HashMap<>();
    private final ExecutorService executor;

    private ThreadPoolHelper(String name) {
        // A cached pool grows with demand and reuses idle threads. Its daemon threads are named
        // "pool-<name>-N".
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("pool-" + name));
    }

    /**
     * Synchronized so that two threads asking for the same new name get one helper. Entries are
     * never removed.
     */
    public static synchronized ThreadPoolHelper getInstance(String name) {
        ThreadPoolHelper helper = helpers.get(name);
        if (helper == null) {
            helper = new ThreadPoolHelper(name);
            helpers.put(name, helper);
        }
        return helper;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
