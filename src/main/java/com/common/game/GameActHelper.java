package com.common.game;

import com.common.common.AppConfig;

/** What the game's activity needs to know about the app. */
public class GameActHelper {

    /** The app's location setting "AppLocation": 0 domestic, 1 foreign. */
    public static int getAppLocal() {
        // A missing setting counts as domestic.
        return AppConfig.getInt("AppLocation", 0);
    }
}
