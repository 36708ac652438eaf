// Stand-in for the SDK's Volley build's VolleySingleton (com.android.volley): the shared queue,
// the request interceptor and the gateway encryption data.
package com.android.volley;

import android.content.Context;

import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;
    private static volatile String[] encryption;
    private final RequestQueue queue;

    private VolleySingleton(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }

    public static void registerIntercepter(RequestIntercepter i) {
        intercepter = i;
    }

    public static RequestIntercepter getIntercepter() {
        return intercepter;
    }

    /** App id, key, public key and host of the encrypting gateway. */
    public static void initEncryptionData(String token, String key, String publicKey, String baseHost) {
        encryption = new String[]{token, key, publicKey, baseHost};
    }

    static String[] getEncryptionData() {
        return encryption;
    }
}
