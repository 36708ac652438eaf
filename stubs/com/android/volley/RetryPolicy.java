// Stand-in for Volley's RetryPolicy (com.android.volley): timeout and retry count of a request.
package com.android.volley;

public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();
}
