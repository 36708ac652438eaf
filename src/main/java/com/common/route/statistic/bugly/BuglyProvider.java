package com.common.route.statistic.bugly;

/** Crash reporting module. */
public interface BuglyProvider {
}
