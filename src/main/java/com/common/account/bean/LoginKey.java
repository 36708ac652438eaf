package com.common.account.bean;

/**
 * The app key and secret that a third-party login type (WeChat, QQ) is registered with.
 */
public class LoginKey {
    private final String appKey;
    private final String appSecret;

    public LoginKey(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /** The secret is masked, so the key can be logged. */
    @Override
    public String toString() {
        // A null or empty secret prints as empty and any other as ***, so its length never shows.
        return "LoginKey{appKey=" + appKey + ", appSecret=" + (appSecret == null || appSecret.isEmpty() ? "" : "***") + "}";
    }
}
