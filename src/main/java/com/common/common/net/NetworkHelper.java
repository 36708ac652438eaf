package com.common.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.common.common.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of server hosts by tag (remotecfg, oldevent, userlogin, ...). It is a setting: the
 * system property "sdk.host" first, else the app's manifest meta-data "sdk.host"; a tag may have
 * its own host under "sdk.host.&lt;tag&gt;" (property, then meta-data).
 */
public class NetworkHelper {

    private static final String KEY = "sdk.host";
    private static final NetworkHelper instance = new NetworkHelper();
    private static final String[] TAGS = {"remotecfg", "oldevent", "userlogin"};
    private final Map<String, String> hosts = new HashMap<>();

    public static NetworkHelper getInstance() {
        return instance;
    }

    /**
     * The system property wins over meta-data. One trailing slash is dropped, so "h/" and "h" give
     * the same host.
     */
    private static String setting(String key) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value)) {
            value = AppConfig.getString(key, "");
        }
        return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
    }

    /** Forgets the hosts read so far; the next lookups read the setting again. */
    public synchronized void updateHosts() {
        hosts.clear();
    }

    public synchronized String getHost(String tag) {
        String host = hosts.get(tag);
        if (host == null) {
            host = setting(KEY + "." + tag);
            // An empty tag setting falls back to the default host. Empty results are not cached,
            // so a setting that appears later is still picked up.
            if (host.isEmpty()) {
                host = setting(KEY);
            }
            if (!host.isEmpty()) {
                hosts.put(tag, host);
            }
        }
        return host;
    }

    public String getBaseUrl(String tag) {
        return getHost(tag);
    }

    public String getHostUrl(String tag) {
        return getHost(tag);
    }

    /** The host name of the default host. */
    public String getBaseHost() {
        String host = Uri.parse(setting(KEY)).getHost();
        return host == null ? "" : host;
    }

    /** The tag whose host the url starts with, or null. */
    public synchronized String getUrlTag(String url) {
        if (url == null) {
            return null;
        }
        // Copied before the loop because getHost may add to hosts during it, which iterating the
        // live keySet would not allow.
        List<String> order = new ArrayList<>(Arrays.asList(TAGS));
        order.addAll(hosts.keySet());
        // On a tie (tags sharing a host) the first tag in TAGS order wins.
        String found = null;
        int longest = 0;
        for (String tag : order) {
            String host = getHost(tag);
            // The url must continue at a boundary after the host. Host "h" matches "h", "h/x",
            // "h?x" and "h#x" but not "hx". The longest matching host wins.
            boolean match = !host.isEmpty() && url.startsWith(host)
                    && (url.length() == host.length() || "/?#".indexOf(url.charAt(host.length())) >= 0);
            if (match && host.length() > longest) {
                found = tag;
                longest = host.length();
            }
        }
        return found;
    }
}
