package session;

/** A page that a module opens and closes. */
public interface ServiceSession {
    /**
     * false means the page cannot be shown. UiController then tells onNoUiMiss and does not open
     * it.
     */
    boolean canHandle();

    void open(String msg);

    void finish();
}
