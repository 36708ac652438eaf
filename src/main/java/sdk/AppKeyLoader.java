package sdk;

import android.content.Context;

import com.common.account.bean.LoginKey;
import com.common.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The app keys of the third-party login types, by config name ("Wechat", "QQ"), from the app's
 * manifest meta-data &lt;name&gt;_appKey and &lt;name&gt;_appSecret.
 */
public class AppKeyLoader {
    public static Map<String, LoginKey> loadAppKeys(Context context) {
        Map<String, LoginKey> keys = new HashMap<>();
        // Only these two names are read. Any other type gets no key.
        for (String name : new String[]{"Wechat", "QQ"}) {
            String appKey = AppConfig.getString(name + "_appKey", null);
            // A name is listed only if its appKey is set. A missing secret becomes "".
            if (appKey != null) {
                keys.put(name, new LoginKey(appKey, AppConfig.getString(name + "_appSecret", "")));
            }
        }
        return keys;
    }
}
