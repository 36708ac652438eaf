// Stand-in for Volley's DefaultRetryPolicy (com.android.volley): timeout and retries.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int timeoutMs;
    private final int maxRetries;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    /**
     * Ignores backoffMultiplier, which Volley uses to lengthen retry timeouts.
     */
    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        // Gives max retries; Volley gives retries made so far.
        return maxRetries;
    }
}
