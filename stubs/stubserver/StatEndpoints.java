/*
 * Stand-in for the event statistics server (/EventStatSeqRTServ/report.do): decrypts ENCODE_DATA
 * with the protocol cipher (StubCrypto), checks the sign, keeps each batch it accepts and answers
 * {"code":"0"}; a refusal answers another code. Can be told to refuse.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatEndpoints {
    /** Batches accepted (the decrypted request bodies) and all batches received. */
    public static final List<JsonObject> accepted = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public static volatile boolean refuse;

    public static void reset() {
        accepted.clear();
        received.clear();
        refuse = false;
    }

    static void install(StubServer s) {
        s.route("/EventStatSeqRTServ/report.do", StatEndpoints::report);
    }

    private static Object report(StubRequest req) throws Exception {
        String plain = ConfigEndpoints.open(req);
        if (plain == null) {
            return "{\"code\":\"-1\",\"msg\":\"bad sign\"}";
        }
        JsonObject batch = JsonParser.parseString(plain).getAsJsonObject();
        received.add(batch);
        if (refuse) {
            return "{\"code\":\"1001\",\"msg\":\"refused\"}";
        }
        accepted.add(batch);
        return "{\"code\":\"0\"}";
    }
}
