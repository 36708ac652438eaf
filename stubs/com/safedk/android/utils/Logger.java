// Stand-in for SafeDK's logger (com.safedk.android.utils.Logger), which the SafeDK ad-monitoring
// SDK injects into apps; not served here. Only d(String), which the video ad calls, writing to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
