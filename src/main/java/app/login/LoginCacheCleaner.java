/*
 * Wipes cached login state by overwriting three preference keys, the current user info, the token
 * and the stored user info, with empty strings rather than removing them.
 */
package app.login;

import com.common.common.utils.PreferenceStore;

/**
 * 登录状态缓存清理工具。
 */
public class LoginCacheCleaner {

    public static void clearLoginCache() {
        PreferenceStore.getInstance().putString("login_user_info_current", "");
        PreferenceStore.getInstance().putString("dbt_login_token", "");
        PreferenceStore.getInstance().putString("dbt_login_userInfo", "");
    }
}
