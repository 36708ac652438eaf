/*
 * Sends a form-encoded POST over HttpURLConnection and returns the body as UTF-8 text, and reports
 * whether the device has a connected network. post builds the body, writes it, checks the status
 * code and hands the response stream to read. Every failure inside post leaves it as an
 * IllegalStateException. isNetworkAvailable checks the offline-mode setting first and only then
 * asks isConnected.
 */
package com.common.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.common.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Plain HTTP and the device's connectivity. */
public class NetworkUtils {

    /** Form-encoded POST; returns the response body, throws IllegalStateException when the request fails. */
    public static String post(String url, HashMap<String, Object> params) {
        // Starts null so the finally block only disconnects a connection that was actually opened.
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // A null map sends an empty body; pairs follow the map's iteration order, which a
            // HashMap does not fix.
            if (params != null) {
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    // Keys and values are URL-encoded as UTF-8 and a null value becomes the text
                    // null; for example {q: "a b"} gives q=a+b.
                    body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and reading may each take up to 10 seconds before a
            // SocketTimeoutException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // This throw is inside the try, so the catch below wraps it again and keeps its
            // message.
            if (conn.getResponseCode() >= 400) {
                throw new IllegalStateException("响应代码错误 " + conn.getResponseCode());
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            // The caller reports "10003" and reads the message: HTTP code, timeout or the IO failure.
            throw new IllegalStateException(e instanceof java.net.SocketTimeoutException ? "超时" : e.getMessage(), e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    static String read(InputStream in) throws java.io.IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            // Decodes the whole response at once, so a multi-byte character split across two
            // 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        }
    }

    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Connected, and the app is not set to offline mode. */
    public static boolean isNetworkAvailable(Context context) {
        return !SystemUtils.isOfflineMode() && isConnected(context);
    }
}
