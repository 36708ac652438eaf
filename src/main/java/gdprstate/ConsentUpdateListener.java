package gdprstate;

/**
 * Result of a consent information update: failed, or whether the device is in the EEA.
 */
public interface ConsentUpdateListener {
    void onFailed(String message);

    /**
     * Called only when the update succeeds. false means the device is outside the EEA.
     */
    void onUpdated(boolean inEea);
}
