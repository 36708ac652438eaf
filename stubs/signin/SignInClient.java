/*
 * Stand-in for the third-party sign-in services of the login types QQ, WeChat, Facebook, LINE,
 * Google and Google Play Games: none can be reached here. Signing in for a type returns the
 * account the user picked on this device (an id per type and account, a fresh access token and a
 * display name), as the real services hand back after their own screens.
 */
package signin;

import java.util.UUID;

public final class SignInClient {
    /** The account the user picks in the service's account chooser. */
    private static volatile String picked = "player";

    public static final class Account {
        public final String openId;
        public final String accessToken;
        public final String name;

        Account(String openId, String accessToken, String name) {
            this.openId = openId;
            this.accessToken = accessToken;
            this.name = name;
        }
    }

    private SignInClient() {
    }

    /** The user picks another account of the device in the chooser. */
    public static void pickAccount(String name) {
        picked = name;
    }

    public static Account signIn(String type) {
        return new Account(type + "-" + picked, UUID.randomUUID().toString(), picked);
    }
}
