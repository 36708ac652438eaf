package com.common.common;

import android.app.Application;

/**
 * The SDK's Application (the manifest's android:name): the program's start.
 */
public class UserApp extends Application {

    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initialize, so curApp() already returns this during initialization.
        app = this;
        UserAppHelper.getInstance().initialize(this);
    }
}
