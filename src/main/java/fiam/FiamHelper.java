/*
 * Static helpers that fetch the FIAMProvider from the AppInitializer singleton on every call and
 * forward listener registration, the in-app-message open state and event triggers to it.
 */
package fiam;

import com.common.route.statistic.firebase.FIAMProvider;

import router.AppInitializer;

public class FiamHelper {
    public static void registerFiamListener() {
        FIAMProvider provider = AppInitializer.getInstance().getProvider(FIAMProvider.class);
        // A null provider skips the call instead of throwing, so callers need no null check of
        // their own.
        if (provider != null) {
            provider.registerFIAMListener();
        }
    }

    public static void setInAppMessageOpen(boolean isOpen) {
        FIAMProvider provider = AppInitializer.getInstance().getProvider(FIAMProvider.class);
        if (provider != null) {
            provider.setInAppMsgOpenState(isOpen);
        }
    }

    public static void triggerEvent(String key) {
        FIAMProvider provider = AppInitializer.getInstance().getProvider(FIAMProvider.class);
        if (provider != null) {
            provider.triggerEvent(key);
        }
    }
}
