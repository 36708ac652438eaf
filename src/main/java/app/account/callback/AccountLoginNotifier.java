/*
 * Static login-lifecycle hooks for start, registration, login result, user-info update and logout,
 * each taking an AccountLoginProvider; every method body is empty, so each call returns without
 * side effects.
 */
package app.account.callback;

import com.common.route.account.AccountLoginProvider;

public final class AccountLoginNotifier {

    public static void notifyLoginStarted(AccountLoginProvider provider) {
    }

    public static void notifyRegistered(AccountLoginProvider provider) {
    }

    public static void notifyLoginResult(AccountLoginProvider provider, String operateUserCode, String operateInfo) {
    }

    public static void notifyUserInfoUpdated(AccountLoginProvider provider, String resultInfo) {
    }

    public static void notifyLogout(AccountLoginProvider provider) {
    }
}
