package com.common.common.ct;

import android.app.Application;

import com.common.common.UserAppHelper;

public class CtUrlHelper {

    /** The resource id of the given type ("drawable", "style", ...) and name in the app's package, 0 if none. */
    public static int getIdByName(String type, String name) {
        Application app = UserAppHelper.getApplication();
        // Looked up by name at runtime, so a renamed or stripped resource gives 0.
        return app == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
