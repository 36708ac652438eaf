/*
 * Stand-in for the online config server (/DbtRemoteConfig/getParameter/obtain and /callback):
 * holds a parameter map (and an A/B map) that tests set, decrypts and checks each request with the
 * protocol cipher (StubCrypto), answers encrypted JSON with its own hash of the map and
 * resultCache "same" when the request's cache_code matches it. Can be told to fail.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigEndpoints {
    /** What the server holds; tests set them. */
    public static final Map<String, String> params = new ConcurrentHashMap<>();
    public static final Map<String, String> abValues = new ConcurrentHashMap<>();
    /** Server clock in ms sent as unixTimeStamp (0: the real clock), and its zone. */
    public static volatile long serverTime;
    public static volatile String zone = "Asia/Shanghai";
    /** Faults for the next obtain answers, in order: "code" (non-0000), "garbage", "down" (HTTP 500). */
    public static final ConcurrentLinkedQueue<String> faults = new ConcurrentLinkedQueue<>();
    /** Answer /callback with a non-0000 code. */
    public static volatile boolean refuseCallbacks;
    /** What each obtain answer was ("full", "same" or a fault), callback payloads seen. */
    public static final List<String> answers = new CopyOnWriteArrayList<>();
    public static final List<String> callbacks = new CopyOnWriteArrayList<>();

    public static void reset() {
        params.clear();
        abValues.clear();
        serverTime = 0;
        zone = "Asia/Shanghai";
        faults.clear();
        refuseCallbacks = false;
        answers.clear();
        callbacks.clear();
    }

    static void install(StubServer s) {
        s.route("/DbtRemoteConfig/getParameter/obtain", ConfigEndpoints::obtain);
        s.route("/DbtRemoteConfig/getParameter/callback", ConfigEndpoints::callback);
    }

    /** Plain text of a signed request, or null when it does not decrypt or the sign is wrong. */
    static String open(StubRequest req) throws Exception {
        String plain;
        try {
            plain = StubCrypto.decrypt(req.param("ENCODE_DATA"));
        } catch (Exception e) {
            return null;
        }
        return plain != null && StubCrypto.sign(plain).equals(req.param("sign")) ? plain : null;
    }

    static String hash() throws Exception {
        return StubCrypto.sign(new Gson().toJson(new TreeMap<>(params)));
    }

    private static Object obtain(StubRequest req) throws Exception {
        String plain = open(req);
        JsonObject answer = new JsonObject();
        if (plain == null) {
            answer.addProperty("code", "1001");
            answer.addProperty("msg", "bad request or sign");
            answers.add("bad");
            return StubCrypto.encrypt(answer.toString());
        }
        JsonObject in = JsonParser.parseString(plain).getAsJsonObject();
        String fault = faults.poll();
        if (fault != null) {
            answers.add(fault);
            if ("down".equals(fault)) {
                req.status = 500;
                return "down";
            }
            if ("garbage".equals(fault)) {
                return "<html>not a config</html>";
            }
            answer.addProperty("code", "9999");
            return StubCrypto.encrypt(answer.toString());
        }
        String hash = hash();
        boolean same = in.has("cache_code") && hash.equals(in.get("cache_code").getAsString());
        JsonObject map = new JsonObject();
        if (same) {
            map.addProperty("resultCache", "same");
        } else {
            params.forEach(map::addProperty);
        }
        answer.addProperty("code", "0000");
        answer.add("paramValueMap", map);
        answer.addProperty("resultHashCode", hash);
        answer.addProperty("unixTimeStamp", serverTime != 0 ? serverTime : System.currentTimeMillis());
        answer.addProperty("zoneTime", zone);
        if (!abValues.isEmpty()) {
            JsonObject ab = new JsonObject();
            abValues.forEach(ab::addProperty);
            answer.add("abValueMap", ab);
        }
        answers.add(same ? "same" : "full");
        return StubCrypto.encrypt(answer.toString());
    }

    private static Object callback(StubRequest req) throws Exception {
        String plain = open(req);
        JsonObject answer = new JsonObject();
        if (plain != null) {
            callbacks.add(plain);
        }
        answer.addProperty("code", plain != null && !refuseCallbacks ? "0000" : "9999");
        return StubCrypto.encrypt(answer.toString());
    }
}
