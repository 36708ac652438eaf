/*
 * Bridges Java callers to native code and to the com.google.UserAppEnv class. The static getters
 * and initStaticLibrary forward directly to that class. Each Helper instance method compares
 * UserAppHelper.getAppTypeName() with AppType.SDK's name. When they are equal, it calls this
 * object's own native method. Otherwise it forwards to the instance returned by
 * com.google.UserAppEnv.getAppEnv(), so changing AppChannelConfig.appType changes which native
 * binding answers.
 */
package com.common.common;

import android.content.Context;
import android.content.res.AssetManager;

import androidx.annotation.Keep;

@Keep
public class UserAppEnv {

    public static final String TAG = "COM-UserAppEnv";

    public static synchronized com.google.UserAppEnv getAppEnv()
    {
        return com.google.UserAppEnv.getAppEnv();
    }

    public static Context getAppMain() {
        return com.google.UserAppEnv.getAppMain();
    }

    public static AssetManager getAssetManager()
    {
        return com.google.UserAppEnv.getAssetManager();
    }

    public static void initStaticLibrary(Context context)
    {
        com.google.UserAppEnv.initStaticLibrary(context);
    }

    static UserAppEnv appJni = null;

    public UserAppEnv()
    {
    }

    public static Context appContext = null;

    public Object jniCallHelper(String type, Object obj)
    {
        if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
            return jniCall(type, obj);
        } else {
            return com.google.UserAppEnv.getAppEnv().jniCall(type, obj);
        }
    }

    public native Object jniCall(String type, Object obj);

    /**
     * The native boolean result comes back boxed as an Object, so callers must cast it to Boolean.
     */
    public Object sendDataByClientHelper(String data, String remote, String local, int size)
    {
        if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
            return sendDataByClient(data, remote, local, size);
        } else {
            return com.google.UserAppEnv.getAppEnv().sendDataByClient(data, remote, local, size);
        }
    }

    public native boolean sendDataByClient(String data, String remote, String local, int size);


    public Object sendAndRecvByClientHelper(String data, String remote, String local, int size)
    {
        if (AppType.SDK.name.equals(UserAppHelper.getAppTypeName())) {
            return sendAndRecvByClient(data, remote, local, size);
        } else {
            return com.google.UserAppEnv.getAppEnv().sendAndRecvByClient(data, remote, local, size);
        }
    }

    public native String sendAndRecvByClient(String data, String remote, String local, int size);
}
