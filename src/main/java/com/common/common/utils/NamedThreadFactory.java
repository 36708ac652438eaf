/*
 * Creates the threads for executors, numbering them per factory instance.
 */
package com.common.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Daemon threads named after their pool. */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at 1, giving names like "pool-net-1" and then "pool-net-2". The
        // atomic increment keeps the numbers distinct across threads.
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        // Daemon threads do not keep the JVM running once only they remain.
        t.setDaemon(true);
        return t;
    }
}
