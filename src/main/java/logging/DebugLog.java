/*
 * Hands the tag and message straight to Logger.debug.
 */
package logging;

import com.common.common.utils.Logger;

public class DebugLog {

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
