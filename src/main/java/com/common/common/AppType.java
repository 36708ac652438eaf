package com.common.common;

/** The role of the app that hosts the SDK. */
public enum AppType {
    SDK("sdk"),
    COCOS_GAME_APP("cocos_game_app");

    /**
     * The lowercase code, e.g. "sdk", unlike name(), which gives "SDK".
     */
    public final String name;

    AppType(String name) {
        this.name = name;
    }
}
