package logging;

import android.util.Log;

/**
 * 调试日志
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
