/*
 * Reads FLAG_DEBUGGABLE from the application info of UserAppHelper's application, and returns
 * false while no application is set.
 */
package debug;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.common.common.UserAppHelper;

public class DebugChecker {

    /** Whether the app is a debuggable build. */
    public static boolean isDebuggable() {
        Application app = UserAppHelper.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
