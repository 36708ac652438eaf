package app.callback;

/** The result of a user data request for one key. */
public interface LoginCallback {
    void onData(String key, String value);

    /**
     * onFail gets the key back, so one callback can serve requests for several keys.
     */
    void onFail(String key);
}
