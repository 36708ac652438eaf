/*
 * Gives SDK code static methods that report login, data transfer, binding, account and EEA
 * location results to the game. Each method passes its arguments unchanged to one
 * GameCallbackBridge handler. GameCallbackBridge then hands the event to the host as a named
 * callback.
 */
package com.common.game;

import app.callback.GameCallbackBridge;

/**
 * What the SDK tells the game: each call forwards to the matching GameCallbackBridge handler,
 * which hands it to the host as a named callback.
 */
public final class GameSdkBridge {

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private GameSdkBridge() {
    }

    /**
     * Fetched through getInstance on every call rather than kept in a field.
     */
    private static GameCallbackBridge bridge() {
        return GameCallbackBridge.getInstance();
    }

    public static void sendLoginState(int state) {
        bridge().onServerLoginResult(state);
    }

    /**
     * The no-UI login path reports a string state, unlike sendLoginState's int code.
     */
    public static void sendLoginStatus(String state) {
        bridge().onServerNoUiLogin(state);
    }

    public static void sendLoginFlag(int flag, String userInfo) {
        bridge().onGameLogin(flag, userInfo);
    }

    public static void sendLoginResult(int code, String userInfo) {
        bridge().onAppServerLogin(code, userInfo);
    }

    /**
     * No-UI download: state, key and the fetched info go out as they are. sendDownloadWithUi and
     * sendDownloadGame cover the UI and game paths with an int code.
     */
    public static void sendDownload(String state, String key, String info) {
        bridge().onServerNoUiGetCustomData(state, key, info);
    }

    public static void sendUpload(String state, String key) {
        bridge().onServerNoUiUploadCustomData(state, key);
    }

    public static void sendDownloadWithUi(int code, String key, String value) {
        bridge().onServerLoginGetData(code, key, value);
    }

    public static void sendUploadWithUi(int code, String key) {
        bridge().onServerLoginUploadData(code, key);
    }

    public static void sendDownloadGame(int code, String key, String info) {
        bridge().onLoginGetUserData(code, key, info);
    }

    public static void sendUploadGame(int code, String key) {
        bridge().onLoginUploadUserData(code, key);
    }

    /**
     * Sends the no-UI token-invalid event; it shows nothing itself.
     */
    public static void showCancellationDialog() {
        bridge().onServerNoUiTokenInvalid();
    }

    /**
     * Shows or hides nothing itself: it reports that the login state is invalid.
     */
    public static void hideUi() {
        bridge().onServerLoginStateInvalid();
    }

    public static void sendBindResult(String state) {
        bridge().onServerNoUiLoginBind(state);
    }

    public static void sendUnbind(String state) {
        bridge().onServerNoUiLoginUnBind(state);
    }

    /**
     * Reports exit from a logged-in state. sendOfflineWithoutLogin reports the no-UI account exit
     * instead.
     */
    public static void sendOffline() {
        bridge().onServerLoginStateExit();
    }

    public static void sendOfflineWithoutLogin() {
        bridge().onServerNoUiLoginAccountExit();
    }

    public static void sendAccountRemoved() {
        bridge().onServerLoginUserOver();
    }

    public static void sendAccountCancelled(String state) {
        bridge().onServerNoUiLogout(state);
    }

    public static void sendPhoneOrEmailChanged(String state) {
        bridge().onServerNoUiLoginUpdatePhoneMail(state);
    }

    public static void sendUserCenterClosed() {
        bridge().onServerNoUiLoginUserCenterClose();
    }

    /**
     * True means the device is in the EEA or its location is unknown.
     */
    public static void setLocationInEea(boolean inEeaOrUnknown) {
        bridge().onEeaLocationResult(inEeaOrUnknown);
    }
}
