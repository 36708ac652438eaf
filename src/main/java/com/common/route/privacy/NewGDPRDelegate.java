package com.common.route.privacy;

/**
 * Result of a GDPR flow: the caller's state and the result code (12, 13, 2, 3 by choice; 4 back).
 */
public interface NewGDPRDelegate {
    /**
     * state repeats the caller's; code 4 means the user went back.
     */
    void onComplete(int state, int code, String msg);
}
