// Stand-in for Volley's Request (com.android.volley, not served by Maven Central here): the
// members the SDK calls, sent over HttpURLConnection by RequestQueue.
package com.android.volley;

import java.net.URLEncoder;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        /**
         * Only GET and POST exist here, and the queue sends any other value as GET, unlike Volley.
         */
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Object tag;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Request<?> setRetryPolicy(RetryPolicy policy) {
        this.retryPolicy = policy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Form fields of a POST body; null for none. */
    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    /** Whether the request asks the gateway encryption set by VolleySingleton.initEncryptionData. */
    protected boolean useFrameworkEncryption() {
        return false;
    }

    boolean wantsEncryption() {
        return useFrameworkEncryption();
    }

    /** The form-encoded body ("" when there are no params). */
    public String getBodyText() throws AuthFailureError {
        Map<String, String> params = getParams();
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // Volley throws a RuntimeException for an unsupported encoding; this stub throws
                // AuthFailureError.
                throw new AuthFailureError(e.getMessage());
            }
        }
        return sb.toString();
    }

    protected abstract T parseResponse(String body);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    /** Where to deliver: listeners that wait on a thread (RequestFuture) get it on the worker thread. */
    protected boolean deliversOnWorker() {
        return false;
    }
}
