/*
 * Looks up the adapter of a type through LoginManager. Login and bind go only to third-party
 * adapters, as kind 0 or 1 of submitWith, while unbind accepts any adapter found.
 */
package loginsdk;

import account.AccountAdapter;
import app.login.LoginManager;
import core.AdapterRegistry;

/**
 * Logs in, binds and unbinds a third-party account whose credentials the game already holds,
 * through the adapter of its type.
 */
public class ThirdPartyLoginSdk {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ThirdPartyLoginSdk instance;

    public static ThirdPartyLoginSdk getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyLoginSdk.class) {
                if (instance == null) {
                    instance = new ThirdPartyLoginSdk();
                }
            }
        }
        return instance;
    }

    public void loginThirdParty(String type, String openID, String accessToken, String name) {
        AccountAdapter adapter = LoginManager.getInstance().getAdapter(type);
        // Any other adapter, or no adapter for the type, leaves the call doing nothing, and no
        // result is reported.
        if (adapter instanceof AdapterRegistry.ThirdPartyAdapter) {
            ((AdapterRegistry.ThirdPartyAdapter) adapter).submitWith(0, openID, accessToken, name);
        }
    }

    public void bindThirdParty(String type, String openID, String accessToken, String name) {
        AccountAdapter adapter = LoginManager.getInstance().getAdapter(type);
        if (adapter instanceof AdapterRegistry.ThirdPartyAdapter) {
            ((AdapterRegistry.ThirdPartyAdapter) adapter).submitWith(1, openID, accessToken, name);
        }
    }

    public void unbindThirdParty(String type, String openID, String accessToken) {
        AccountAdapter adapter = LoginManager.getInstance().getAdapter(type);
        if (adapter != null) {
            // The access token is passed in the adapter's cancel argument, and callback is empty.
            adapter.unBind(openID, accessToken, "");
        }
    }
}
