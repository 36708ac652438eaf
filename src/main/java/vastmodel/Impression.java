/*
 * Immutable holder for one impression URL read from a VAST document.
 */
package vastmodel;

/**
 * VAST &lt;Impression&gt; 链接
 */
public class Impression {

    private final String url;

    public Impression(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
