package com.common.account.bean;

/**
 * A login server answer: code "0" is success, "-99" an expired token, any other code an error
 * told in msg.
 */
public class LoginResultBean {
    private String code;
    private String msg;
    private LoginDateBean data;

    /**
     * A string. Compare it with "0" or "-99" by equals, not as a number.
     */
    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginDateBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LoginResultBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
