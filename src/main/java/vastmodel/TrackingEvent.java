/*
 * Immutable pair of a VAST tracking event name and its URL.
 */
package vastmodel;

/**
 * VAST &lt;Tracking event="..."&gt; 跟踪链接
 */
public class TrackingEvent {

    /**
     * Empty when the Tracking tag had no event attribute.
     */
    private final String event;
    private final String url;

    public TrackingEvent(String event, String url) {
        this.event = event;
        this.url = url;
    }

    public String getEvent() {
        return event;
    }

    public String getUrl() {
        return url;
    }
}
