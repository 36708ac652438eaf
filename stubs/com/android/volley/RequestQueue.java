// Stand-in for Volley's RequestQueue (com.android.volley): sends each request on a worker thread
// over HttpURLConnection and delivers the result on the main looper (RequestFuture: on the worker).
// The interceptor of VolleySingleton hears the start and the result of each request it accepts.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "volley-stand-in");
        t.setDaemon(true);
        return t;
    });

    public <T> Request<T> add(final Request<T> request) {
        // Starts the request at once on a daemon worker of a growing pool; Volley's queue instead
        // passes it through its cache and dispatcher threads.
        executor.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(Request<T> request) {
        String url = request.getUrl();
        RequestIntercepter interceptor = VolleySingleton.getIntercepter();
        boolean watched = interceptor != null && interceptor.isRequestOnIntercept(url);
        long start = SystemClock.elapsedRealtime();
        String params = "";
        try {
            params = request.getBodyText();
            if (watched) {
                interceptor.networkOnStart(url, params);
                if (!interceptor.isNetworkReachable()) {
                    throw new java.net.ConnectException("network unreachable");
                }
            }
            String body = null;
            VolleyError failure = null;
            int tries = Math.max(0, request.getRetryPolicy().getCurrentRetryCount()) + 1;
            // Only socket timeouts are retried, every try with the same timeout, where Volley also
            // grows the timeout by the backoff multiplier.
            for (int i = 0; i < tries && body == null; i++) {
                try {
                    body = send(request, params);
                    failure = null;
                } catch (SocketTimeoutException e) {
                    failure = new VolleyError("timeout", -1);
                }
            }
            int time = (int) (SystemClock.elapsedRealtime() - start);
            if (failure != null) {
                if (watched) interceptor.networkOnTimeoutFail(url, params, "timeout", time);
                deliver(request, null, failure);
                return;
            }
            if (watched) interceptor.networkOnSuccess(url, params, time);
            deliver(request, request.parseResponse(body), null);
        } catch (HttpError e) {
            int time = (int) (SystemClock.elapsedRealtime() - start);
            if (watched) interceptor.networkOnCodeFail(url, params, e.body, String.valueOf(e.status), time);
            deliver(request, null, new VolleyError("HTTP " + e.status, e.status));
        } catch (Exception e) {
            int time = (int) (SystemClock.elapsedRealtime() - start);
            if (watched) interceptor.networkOnFail(url, params, String.valueOf(e.getMessage()), time);
            deliver(request, null, new VolleyError(String.valueOf(e.getMessage())));
        }
    }

    private static String send(Request<?> request, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            String[] enc = VolleySingleton.getEncryptionData();
            if (request.wantsEncryption() && enc != null && enc[0] != null && !enc[0].isEmpty()) {
                conn.setRequestProperty("X-App-Id", enc[0]);
            }
            if (request.getMethod() == Request.Method.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Any status of 400 or more fails with the error body; Volley instead raises
            // AuthFailureError, ClientError or ServerError.
            if (status >= 400) {
                InputStream err = conn.getErrorStream();
                throw new HttpError(status, err == null ? "" : read(err));
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }

    private static <T> void deliver(Request<T> request, T response, VolleyError error) {
        Runnable r = () -> {
            if (error != null) request.deliverError(error);
            else request.deliverResponse(response);
        };
        if (request.deliversOnWorker()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }

    private static class HttpError extends Exception {
        final int status;
        final String body;

        HttpError(int status, String body) {
            super("HTTP " + status);
            this.status = status;
            this.body = body;
        }
    }
}
