package com.common.account.bean;

/**
 * One account bound to a user: its login type (a LoginFormat code), the account's id on that
 * type (device, phone number, email or third-party uid) and its display name.
 */
public class LoginAccountInfo {
    /**
     * A LoginFormat code. LoginFormat.of gives null for one that matches none.
     */
    private String type;
    private String openId;
    private String nickName;

    public String getType() {
        return type;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "{type=" + type + ", openId=" + openId + ", nickName=" + nickName + "}";
    }
}
