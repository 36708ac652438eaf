// Stand-in for Volley's toolbox.Volley (com.android.volley): makes a request queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {
    /**
     * The context is ignored and there is no disk cache, unlike Volley.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
