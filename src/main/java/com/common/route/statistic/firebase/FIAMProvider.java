/*
 * Contract of the in-app messaging module: listener registration, an open switch and event
 * triggers by key.
 */
package com.common.route.statistic.firebase;

/** In-app messaging module. */
public interface FIAMProvider {
    void registerFIAMListener();

    void setInAppMsgOpenState(boolean open);

    void triggerEvent(String key);
}
