package sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.common.account.bean.LoginKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The app keys of the third-party login types, by config name ("Wechat", "QQ"), from the app's
 * manifest meta-data &lt;name&gt;_appKey and &lt;name&gt;_appSecret.
 */
public class AppKeyLoader {
    public static Map<String, LoginKey> loadAppKeys(Context context) {
        Map<String, LoginKey> keys = new HashMap<>();
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
            // No package info: no keys.
        }
        if (metaData == null) {
            return keys;
        }
        for (String name : new String[]{"Wechat", "QQ"}) {
            Object appKey = metaData.get(name + "_appKey");
            if (appKey != null) {
                keys.put(name, new LoginKey(String.valueOf(appKey), metaData.getString(name + "_appSecret", "")));
            }
        }
        return keys;
    }
}
