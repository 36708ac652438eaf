/*
 * Downloads a VAST document on a new background thread, reads the first Linear creative's media
 * URL and its tracking data, and posts either the URL or a typed error to the main thread. parse
 * runs fetch and then read, and read fills the fields and lists before the result is posted, so
 * the getters hold them by the time onVideoUrl runs. cancel closes the open connection and sets a
 * flag that post checks on the main thread, so a callback whose runnable runs after cancel is
 * dropped.
 */
package vast;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import vastmodel.ClickTracking;
import vastmodel.Impression;
import vastmodel.TrackingEvent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * VAST 解析：在子线程请求并解析 VAST XML（InLine 广告的 Linear 视频与结束图片），结果回调到主线程
 */
public class VastParser {

    /**
     * Called on the main thread, once per parse unless cancelled; onError's type is
     * VAST_REQUEST_ERROR when the download failed and VAST_PARSER_ERROR when the document could
     * not be read.
     */
    public interface ParseListener {
        void onError(String type, String msg);

        void onVideoUrl(String url);
    }

    private final ParseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because they cross threads: cancelled is set by cancel and read in posted
     * runnables, and connection is set by the worker and read by cancel.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * Filled by read and left at 0 or null until a document is read; errorUrl and clickThrough
     * become empty strings, not null, when their tags are missing.
     */
    private int duration;
    private String clickThrough;
    private String errorUrl;
    /**
     * Set only when the document has a Companion; endImageTrack keeps the URL of the last
     * creativeView Tracking inside it.
     */
    private String endImageUrl;
    private String endImageTrack;
    private final ArrayList<ClickTracking> clickTrackings = new ArrayList<>();
    private final ArrayList<Impression> impressions = new ArrayList<>();
    private final ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();

    public VastParser(ParseListener listener) {
        this.listener = listener;
    }

    public void parse(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String xml;
                try {
                    xml = fetch(url);
                } catch (Exception e) {
                    post("VAST_REQUEST_ERROR", e.toString(), null);
                    return;
                }
                String videoUrl;
                try {
                    videoUrl = read(xml);
                } catch (Exception e) {
                    post("VAST_PARSER_ERROR", e.toString(), null);
                    return;
                }
                post(null, null, videoUrl);
            }
        }, "VastParser").start();
    }

    public void cancel() {
        cancelled = true;
        // The volatile field is read once so the null check and disconnect act on the same object;
        // disconnecting makes a blocked read on the worker fail, and the error it posts is then
        // dropped.
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    private void post(final String type, final String msg, final String videoUrl) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is queued, so a cancel made after
                // posting still suppresses the callback.
                if (cancelled) return;
                if (videoUrl != null) listener.onVideoUrl(videoUrl);
                else listener.onError(type, msg);
            }
        });
    }

    private String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        // Ten-second limits make a stalled server end in VAST_REQUEST_ERROR instead of a thread
        // that never finishes.
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            int code = c.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            // The whole body is buffered in memory and decoded as UTF-8 whatever charset the
            // response declares.
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** 解析 XML，返回视频地址 */
    private String read(String xml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // DefaultHandler ignores warnings and recoverable errors but rethrows fatal ones, so
        // malformed XML still fails the parse.
        builder.setErrorHandler(new DefaultHandler());
        Document doc = builder.parse(new InputSource(new StringReader(xml)));
        Element root = doc.getDocumentElement();
        if (!"VAST".equals(root.getTagName())) throw new Exception("not a VAST document");
        // getElementsByTagName searches all descendants in document order, so this takes the first
        // Linear anywhere under the root, not only a direct child.
        Element linear = first(root, "Linear");
        if (linear == null) throw new Exception("no Linear creative");
        String videoUrl = text(first(linear, "MediaFile"));
        // Validation comes before any list is filled, so a rejected document adds nothing to the
        // tracking lists.
        if (videoUrl.isEmpty()) throw new Exception("no MediaFile");

        errorUrl = text(first(root, "Error"));
        for (Element e : all(root, "Impression")) impressions.add(new Impression(text(e)));
        duration = parseDuration(text(first(linear, "Duration")));
        for (Element e : all(linear, "Tracking")) trackingEvents.add(new TrackingEvent(e.getAttribute("event"), text(e)));
        clickThrough = text(first(linear, "ClickThrough"));
        for (Element e : all(linear, "ClickTracking")) clickTrackings.add(new ClickTracking(text(e)));

        Element companion = first(root, "Companion");
        if (companion != null) {
            endImageUrl = text(first(companion, "StaticResource"));
            for (Element e : all(companion, "Tracking")) {
                if ("creativeView".equals(e.getAttribute("event"))) endImageTrack = text(e);
            }
        }
        return videoUrl;
    }

    /** "HH:MM:SS" 或 "HH:MM:SS.mmm" 转为秒，无法解析时为 0 */
    private static int parseDuration(String value) {
        // Example: "00:00:04.500" splits into 00, 00 and 04.500, giving 0*3600 + 0*60 + 4 = 4 with
        // the fraction truncated; a value without exactly two colons, such as "4" or an empty
        // string, gives 0.
        String[] parts = value.split(":");
        if (parts.length != 3) return 0;
        try {
            return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + (int) Double.parseDouble(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static ArrayList<Element> all(Element parent, String tag) {
        ArrayList<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    private static Element first(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    private static String text(Element e) {
        return e == null ? "" : e.getTextContent().trim();
    }

    public int getDuration() {
        return duration;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public ArrayList<ClickTracking> getClickTrackings() {
        return clickTrackings;
    }

    public ArrayList<Impression> getImpressions() {
        return impressions;
    }

    public ArrayList<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getEndImageUrl() {
        return endImageUrl;
    }

    public String getEndImageTrack() {
        return endImageTrack;
    }
}
