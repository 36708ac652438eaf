// Part of the stand-in server (see StubServer): one request as the endpoints see it.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubRequest {
    public String method = "GET";
    public String path = "/";
    public String body = "";
    /** Header names in lower case. */
    public final Map<String, String> headers = new HashMap<>();
    /** Query and form body fields, decoded (the body wins). */
    public final Map<String, String> params = new HashMap<>();
    /** The answer's status and type; an endpoint may change them. */
    public int status = 200;
    public String contentType = "text/plain; charset=utf-8";

    public String param(String name) {
        return params.get(name);
    }

    /** Decodes "a=1&b=2" (URL-encoded) into a map. */
    public static Map<String, String> decodeForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }
}
