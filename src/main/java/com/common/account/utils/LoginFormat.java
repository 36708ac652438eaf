package com.common.account.utils;

/**
 * The login types and the codes the server, the settings and the game use for them. ATM is the
 * automatic login with the saved token.
 */
public enum LoginFormat {
    TU("0"),
    PHONE("1"),
    EMAIL("2"),
    QQ("3"),
    WT("4"),
    FB("5"),
    LINE("6"),
    GOOGLE("7"),
    GOOGLE_GAME_SERVICE("8"),
    ATM("-1");

    private final String loginType;

    LoginFormat(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }

    /** The format of a type code, or null for a code that is none. */
    public static LoginFormat of(String loginType) {
        for (LoginFormat format : values()) {
            if (format.loginType.equals(loginType)) {
                return format;
            }
        }
        return null;
    }
}
