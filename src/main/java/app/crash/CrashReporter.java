/*
 * Gives a crash-reporting entry point whose report call ignores its provider, message and extras.
 */
package app.crash;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.Map;

public final class CrashReporter {

    // No-op.
    public static void report(BuglyProvider provider, String message, Map extras) {
    }
}
