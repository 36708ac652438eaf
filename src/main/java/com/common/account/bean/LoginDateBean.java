package com.common.account.bean;

import com.common.common.login.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the login server returns it: the session token, the user and the
 * accounts bound to the user.
 */
public class LoginDateBean {
    private String token;
    private String userId;
    private UserInfo userInfo;
    private List<LoginAccountInfo> accountInfo;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<LoginAccountInfo> getAccountInfo() {
        // Never null. A missing list comes back as a new empty list, and adding to that list does
        // not change the bean.
        return accountInfo == null ? new ArrayList<LoginAccountInfo>() : accountInfo;
    }

    @Override
    public String toString() {
        // Prints every field but the token.
        return "LoginDateBean{userId=" + userId + ", userInfo=" + userInfo + ", accountInfo=" + accountInfo + "}";
    }
}
