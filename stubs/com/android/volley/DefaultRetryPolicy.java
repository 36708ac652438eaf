// Stand-in for Volley's DefaultRetryPolicy (com.android.volley): timeout, retries, backoff.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int timeoutMs;
    private final int maxRetries;
    private final float backoff;

    public DefaultRetryPolicy() {
        this(2500, 1, 1f);
    }

    public DefaultRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return timeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return maxRetries;
    }

    public float getBackoffMultiplier() {
        return backoff;
    }
}
