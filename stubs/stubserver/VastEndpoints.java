// Stand-in for the video ad server: serves a VAST 3 document whose media, click, impression, tracking
// and end-image URLs point back at this server, the media files it holds, and records every tracker hit.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VastEndpoints {

    /** Tracker hits in arrival order: the "event" parameter of each /vast/track request. */
    public static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());

    /** Media held by the server, by file name; a name not here answers 404. */
    static final Map<String, byte[]> MEDIA = new HashMap<>();

    static {
        MEDIA.put("ad.mp4", "small video body".getBytes());
        // a 1x1 PNG for the end image
        MEDIA.put("end.png", java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
    }

    static void install(StubServer s) {
        // /vast/ad.xml?media=NAME: the VAST document for the media file NAME (default ad.mp4)
        s.route("/vast/ad.xml", req -> {
            String media = req.param("media") == null ? "ad.mp4" : req.param("media");
            req.contentType = "application/xml; charset=utf-8";
            return vast(StubServer.baseUrl() + "/vast/", media);
        });
        s.route("/vast/bad.xml", req -> {
            req.contentType = "application/xml; charset=utf-8";
            return "<VAST version=\"3.0\"><Ad><InLine>";
        });
        s.route("/vast/media/", req -> {
            byte[] body = MEDIA.get(req.path.substring("/vast/media/".length()));
            if (body == null) {
                req.status = 404;
                return "no such media";
            }
            req.contentType = "application/octet-stream";
            return body;
        });
        s.route("/vast/track", req -> {
            HITS.add(req.param("event"));
            return "";
        });
    }

    static String vast(String base, String media) {
        String t = base + "track?event=";
        StringBuilder tracking = new StringBuilder();
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "pause", "thirdQuartile", "complete", "close"}) {
            tracking.append("<Tracking event=\"").append(e).append("\"><![CDATA[").append(t).append(e).append("]]></Tracking>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
                + "<AdSystem>stub</AdSystem><AdTitle>stub</AdTitle>"
                + "<Error><![CDATA[" + t + "error]]></Error>"
                + "<Impression><![CDATA[" + t + "impression]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "landing]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + t + "click]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"240\">"
                + "<![CDATA[" + base + "media/" + media + "]]></MediaFile></MediaFiles>"
                + "</Linear></Creative><Creative><CompanionAds><Companion width=\"320\" height=\"240\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + base + "media/end.png]]></StaticResource>"
                + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[" + t + "endImage]]></Tracking></TrackingEvents>"
                + "</Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
    }
}
