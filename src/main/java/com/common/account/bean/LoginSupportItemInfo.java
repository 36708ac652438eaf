package com.common.account.bean;

/**
 * One login type the SDK offers, as the game gets it from getSupportedLoginTypes.
 */
public class LoginSupportItemInfo {
    private final String loginType;
    private final String name;

    /**
     * Both values are kept as given, with no check.
     */
    public LoginSupportItemInfo(String loginType, String name) {
        this.loginType = loginType;
        this.name = name;
    }
}
