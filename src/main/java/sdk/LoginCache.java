package sdk;

import android.text.TextUtils;

import com.common.account.bean.LoginDateBean;
import com.common.common.login.UserInfo;
import com.common.common.utils.PreferenceStore;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import app.login.LoginManager;

/**
 * The user of the current login, and the login that an older SDK version stored under
 * login_user_info_current (JSON with token, userId and the user's fields), which still counts
 * until a new login replaces it.
 */
public class LoginCache {
    private static final String OLD_LOGIN = "login_user_info_current";
    /**
     * Filled on the first getCache and kept until clear().
     */
    private Map<String, Object> cache;

    public UserInfo getUserInfo() {
        LoginDateBean data = LoginManager.getInstance().getLoginData();
        // The current login wins. The older stored login is read only when there is none.
        if (data != null && data.getUserInfo() != null) {
            return data.getUserInfo();
        }
        String old = PreferenceStore.getInstance().getString(OLD_LOGIN, "");
        // Read again on every call. An empty or unparsable value gives null.
        try {
            return TextUtils.isEmpty(old) ? null : new Gson().fromJson(old, UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** "token" and "userId" of the older stored login; empty when there is none. */
    public Map<String, Object> getCache() {
        if (cache == null) {
            cache = new HashMap<>();
            try {
                // Gson returns null for an empty string, which leaves the cache empty.
                Map<?, ?> old = new Gson().fromJson(PreferenceStore.getInstance().getString(OLD_LOGIN, ""), Map.class);
                if (old != null) {
                    for (String key : new String[]{"token", "userId"}) {
                        if (old.get(key) != null) {
                            // Stored as strings. Gson reads JSON numbers as doubles here, so a
                            // userId of 42 becomes "42.0".
                            cache.put(key, String.valueOf(old.get(key)));
                        }
                    }
                }
            } catch (Exception ignored) {
                // Not a stored login: nothing cached.
            }
        }
        return cache;
    }

    /** Drops what was read, so the next read takes the stored values again. */
    public void clear() {
        cache = null;
    }
}
