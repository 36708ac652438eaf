package account.login.core.listener;

/**
 * What a login page tells its owner when it goes away: onDisMiss when the user closes it,
 * onNoUiMiss when there is no page to show (no login UI), so the owner goes on without it.
 */
public interface PageListener {
    /**
     * UserSecurityDialog sends this from onDismissed, and only when a listener is set.
     */
    void onDisMiss();

    void onNoUiMiss();
}
