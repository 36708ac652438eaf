// Stand-in for the request interceptor hook of the SDK's Volley build (com.android.volley): the
// queue asks it per url and reports each accepted request's start and result to it.
package com.android.volley;

public interface RequestIntercepter {
    boolean isRequestOnIntercept(String url);

    void networkOnCodeFail(String url, String params, String returnParams, String errorCode, int time);

    void networkOnFail(String url, String params, String errorCode, int time);

    void networkOnStart(String url, String params);

    void networkOnSuccess(String url, String params, int time);

    void networkOnTimeoutFail(String url, String params, String errorCode, int time);

    boolean isNetworkReachable();
}
