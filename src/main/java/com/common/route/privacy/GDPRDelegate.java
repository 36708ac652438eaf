package com.common.route.privacy;

/**
 * Result of a consent information request: 0 failed, 1 outside the EEA, 2 inside it.
 */
public interface GDPRDelegate {
    /**
     * A code of 1 or 2 means the request succeeded.
     */
    void onComplete(int code, String msg);
}
