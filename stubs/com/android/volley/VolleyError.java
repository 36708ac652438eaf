// Stand-in for Volley's VolleyError (com.android.volley): a failed request, with its HTTP status (0 when none).
package com.android.volley;

public class VolleyError extends Exception {

    /**
     * Volley keeps the status in networkResponse instead.
     */
    public final int statusCode;

    public VolleyError(String message) {
        this(message, 0);
    }

    public VolleyError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
