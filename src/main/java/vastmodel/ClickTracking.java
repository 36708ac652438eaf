/*
 * Immutable holder for one click-tracking URL read from a VAST document.
 */
package vastmodel;

/**
 * VAST &lt;ClickTracking&gt; 链接
 */
public class ClickTracking {

    private final String url;

    public ClickTracking(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
