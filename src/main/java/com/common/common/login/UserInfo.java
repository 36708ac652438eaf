package com.common.common.login;

import android.content.Context;

import com.google.gson.Gson;

/**
 * The logged-in user as the game sees it. visitorFlag marks a guest (device) account that has no
 * other account bound yet.
 */
public class UserInfo {
    private String userId;
    private String nickName;
    private String loginType;
    private boolean visitorFlag;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isVisitorFlag() {
        return visitorFlag;
    }

    /** The JSON the game gets for the user. */
    public String toString(Context context) {
        // Context is not read. Gson writes the four fields under their field names, so renaming a
        // field changes the keys the game receives.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + ", nickName=" + nickName + ", loginType=" + loginType + ", visitorFlag=" + visitorFlag + "}";
    }
}
