/*
 * Stand-in for the login server (/UserPropServ/...): decrypts each request with the protocol
 * cipher (StubCrypto), keeps real users, their bound accounts, one session token per user and
 * their game data in memory, and answers encrypted JSON: code "0" with the user, "-99" for a token
 * it does not know, another code with its msg for a refused request. Tests can queue faults.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginEndpoints {
    /** Faults for the next answers, in order: "garbage" (not encrypted JSON), "empty", "down" (HTTP 500). */
    public static final ConcurrentLinkedQueue<String> faults = new ConcurrentLinkedQueue<>();
    /** Plain requests seen, each with its "path". */
    public static final List<JsonObject> requests = new CopyOnWriteArrayList<>();

    static final class Account {
        String type, openId, nickName, password;
    }

    static final class User {
        String userId, nickName, loginType, token;
        final List<Account> accounts = new ArrayList<>();
        final Map<String, String> data = new HashMap<>();
    }

    private interface Op {
        JsonObject run(JsonObject in, User user);
    }

    private static final Map<String, User> byAccount = new HashMap<>();
    private static final Map<String, User> byToken = new HashMap<>();
    private static int lastId = 10000;

    /** Forgets every user, token, fault and request seen. */
    public static synchronized void reset() {
        byAccount.clear();
        byToken.clear();
        faults.clear();
        requests.clear();
    }

    static void install(StubServer s) {
        s.route("/UserPropServ/ctrlztn/login/version/v3", req -> answer(req, false, LoginEndpoints::login));
        s.route("/UserPropServ/aggreLogin/bind", req -> answer(req, true, LoginEndpoints::bind));
        s.route("/UserPropServ/aggreLogin/updateUnionInfo", req -> answer(req, true, LoginEndpoints::updateUnionInfo));
        s.route("/UserPropServ/aggreLogin/unionPassword", req -> answer(req, true, LoginEndpoints::unionPassword));
        s.route("/UserPropServ/aggreLogin/removeBind", req -> answer(req, true, LoginEndpoints::removeBind));
        s.route("/UserPropServ/ctrlztn/logout/version/v3", req -> answer(req, true, LoginEndpoints::logout));
        s.route("/UserPropServ/ctrlztn/cancel/version/v3", req -> answer(req, true, LoginEndpoints::cancel));
        s.route("/UserPropServ/userdata/reportUserData", req -> answer(req, true, LoginEndpoints::reportUserData));
        s.route("/UserPropServ/userdata/getUserData", req -> answer(req, true, LoginEndpoints::getUserData));
    }

    /** Decrypts the request, finds the token's user where the endpoint needs one, encrypts the answer. */
    private static synchronized Object answer(StubRequest req, boolean needsUser, Op op) throws Exception {
        String fault = faults.poll();
        if ("down".equals(fault)) {
            req.status = 500;
            return "down";
        } else if ("garbage".equals(fault)) {
            return "<html>busy</html>";
        } else if ("empty".equals(fault)) {
            return "";
        }
        JsonObject in;
        try {
            in = JsonParser.parseString(StubCrypto.decrypt(req.param("ENCODE_DATA"))).getAsJsonObject();
        } catch (Exception e) {
            return StubCrypto.encrypt(result("2000", "bad request").toString());
        }
        in.addProperty("path", req.path);
        requests.add(in);
        User user = byToken.get(str(in, "token"));
        if (needsUser && user == null) {
            return StubCrypto.encrypt(result("-99", "token invalid").toString());
        }
        return StubCrypto.encrypt(op.run(in, user).toString());
    }

    private static JsonObject login(JsonObject in, User current) {
        String type = str(in, "type");
        User user;
        if ("-1".equals(type)) {
            user = current;
            if (user == null) {
                return result("-99", "token invalid");
            }
        } else {
            String openId = openId(in);
            if (openId.isEmpty()) {
                return result("2001", "no account");
            }
            user = byAccount.get(type + ":" + openId);
            if (user != null && ("1".equals(type) || "2".equals(type))
                    && !str(in, "password").equals(account(user, type, openId).password)) {
                return result("2002", "wrong password");
            }
            if (user == null) {
                // A login that carries the current user's id binds the new account to that user.
                String userId = str(in, "userId");
                user = current != null && current.userId.equals(userId) ? current : newUser(str(in, "nickName"));
                add(user, in, openId);
            }
            user.token = null;
            // The account's own type: an automatic login (-1) keeps the one before.
            user.loginType = type;
        }
        if (user.token == null) {
            // One session per user: a new login ends the one before.
            byToken.values().remove(user);
            user.token = UUID.randomUUID().toString();
            byToken.put(user.token, user);
        }
        return ok(user);
    }

    private static JsonObject bind(JsonObject in, User user) {
        String type = str(in, "type"), openId = openId(in);
        if (openId.isEmpty()) {
            return result("2001", "no account");
        }
        if (byAccount.containsKey(type + ":" + openId)) {
            return result("1002", "account already bound");
        }
        if (account(user, type, null) != null) {
            return result("1003", "login type already bound");
        }
        add(user, in, openId);
        return ok(user);
    }

    private static JsonObject updateUnionInfo(JsonObject in, User user) {
        String type = str(in, "type"), openId = openId(in);
        Account account = account(user, type, str(in, "oldOpenId").isEmpty() ? null : str(in, "oldOpenId"));
        if (account == null) {
            return result("1004", "account not bound");
        }
        if (openId.isEmpty() || byAccount.containsKey(type + ":" + openId)) {
            return result("1002", "account already bound");
        }
        byAccount.remove(type + ":" + account.openId);
        account.openId = openId;
        byAccount.put(type + ":" + openId, user);
        return ok(user);
    }

    private static JsonObject unionPassword(JsonObject in, User user) {
        Account account = account(user, str(in, "type"), null);
        if (account == null) {
            return result("1004", "account not bound");
        }
        account.password = str(in, "password");
        return ok(user);
    }

    private static JsonObject removeBind(JsonObject in, User user) {
        Account account = account(user, str(in, "type"), openId(in));
        if (account == null) {
            return result("1004", "account not bound");
        }
        if (user.accounts.size() == 1) {
            return result("1005", "the last account can't be removed");
        }
        user.accounts.remove(account);
        byAccount.remove(account.type + ":" + account.openId);
        return ok(user);
    }

    private static JsonObject logout(JsonObject in, User user) {
        byToken.remove(user.token);
        user.token = null;
        return result("0", "success");
    }

    private static JsonObject cancel(JsonObject in, User user) {
        byToken.remove(user.token);
        for (Account account : user.accounts) {
            byAccount.remove(account.type + ":" + account.openId);
        }
        return result("0", "success");
    }

    private static JsonObject reportUserData(JsonObject in, User user) {
        JsonObject kvmap = JsonParser.parseString(str(in, "kvmap")).getAsJsonObject();
        for (String key : kvmap.keySet()) {
            user.data.put(key, kvmap.get(key).getAsString());
        }
        return result("0", "success");
    }

    private static JsonObject getUserData(JsonObject in, User user) {
        JsonObject out = result("0", "success");
        String key = str(in, "dataKey");
        if (user.data.containsKey(key)) {
            JsonObject kvmap = new JsonObject();
            kvmap.addProperty(key, user.data.get(key));
            out.add("kvmap", kvmap);
        }
        return out;
    }

    /** The guest account is the device's; the others are the account the request names. */
    private static String openId(JsonObject in) {
        return "0".equals(str(in, "type")) ? "device-" + str(in, "deviceId") : str(in, "openId");
    }

    private static User newUser(String nickName) {
        User user = new User();
        user.userId = String.valueOf(++lastId);
        user.nickName = nickName.isEmpty() ? "player" + user.userId : nickName;
        return user;
    }

    private static void add(User user, JsonObject in, String openId) {
        Account account = new Account();
        account.type = str(in, "type");
        account.openId = openId;
        account.nickName = str(in, "nickName");
        account.password = str(in, "password");
        user.accounts.add(account);
        byAccount.put(account.type + ":" + openId, user);
    }

    /** The user's account of the type (and with the id, when one is given), or null. */
    private static Account account(User user, String type, String openId) {
        for (Account account : user.accounts) {
            if (account.type.equals(type) && (openId == null || account.openId.equals(openId))) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject ok(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("nickName", user.nickName);
        info.addProperty("loginType", user.loginType);
        boolean visitor = true;
        JsonArray accounts = new JsonArray();
        for (Account account : user.accounts) {
            visitor &= "0".equals(account.type);
            JsonObject item = new JsonObject();
            item.addProperty("type", account.type);
            item.addProperty("openId", account.openId);
            item.addProperty("nickName", account.nickName);
            accounts.add(item);
        }
        info.addProperty("visitorFlag", visitor);
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("userId", user.userId);
        data.add("userInfo", info);
        data.add("accountInfo", accounts);
        JsonObject out = result("0", "success");
        out.add("data", data);
        return out;
    }

    private static JsonObject result(String code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", msg);
        return out;
    }

    private static String str(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }
}
