package account;

/** An adapter whose bound account the game can change with a payload. */
public interface RefreshableAdapter extends AccountAdapter {
    /**
     * The payload's format is set by the implementing adapter.
     */
    void refresh(String payload);
}
