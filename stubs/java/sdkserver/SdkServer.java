package sdkserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the game's sign-in and pay service that the SDK's api/task classes call: a plain JDK
 * HttpServer. Each call is a POST of JSON carrying appId/appKey, answered with JSON holding
 * errorCode (0 = ok), errorMessage and the reply's fields. Apps come from the data file
 * sdkserver/apps.json; accounts, tokens, orders, roles, push tokens and pay-error reports are kept
 * in memory per app. Runs alone from main (port argument, default 18080) or in-process via start.
 */
public class SdkServer {

    private static SdkServer running;

    private final Map<String, JsonObject> apps = new HashMap<>();
    private final Map<String, AppState> states = new HashMap<>();
    /**
     * One counter per server, shared by all apps, gives both user ids and order numbers, so no id
     * repeats across apps; the first guest gets 10001.
     */
    private int nextId = 10001;

    /**
     * What one app's calls have left behind.
     */
    private static class AppState {
        final Map<String, JsonObject> accounts = new HashMap<>();         // by email
        final Map<String, JsonObject> tokens = new HashMap<>();           // token -> account
        final Map<String, JsonObject> orders = new LinkedHashMap<>();     // by orderId
        final Map<String, JsonObject> roles = new LinkedHashMap<>();      // by "userId/roleId"
        final Map<String, JsonObject> pushTokens = new LinkedHashMap<>(); // by userId
        final List<JsonObject> payErrors = new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /**
     * Starts the server once per class loader and returns it. Returns null when the port is taken:
     * a server already runs there (another process, or another Robolectric sandbox's class loader).
     */
    public static synchronized SdkServer start(int port) throws IOException {
        // Later calls reuse the first server and ignore their port.
        if (running == null) {
            SdkServer server = new SdkServer();
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                System.out.println("SdkServer: port " + port + " is taken, taking it as already running");
                return null;
            }
            http.createContext("/", server::handle);
            http.start();
            System.out.println("SdkServer: listening on port " + port);
            running = server;
        }
        return running;
    }

    private SdkServer() throws IOException {
        try (Reader in = new InputStreamReader(SdkServer.class.getResourceAsStream("apps.json"), StandardCharsets.UTF_8)) {
            for (JsonElement app : JsonParser.parseReader(in).getAsJsonArray()) {
                apps.put(str(app.getAsJsonObject(), "appId"), app.getAsJsonObject());
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (Reader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            reply = answer(exchange.getRequestURI().getPath(), JsonParser.parseReader(in).getAsJsonObject());
        } catch (RuntimeException e) {
            // Malformed JSON, a body that is not an object, or a field that str cannot read as a
            // string ends up here as code 2.
            reply = error(2, "bad request: " + e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Every reply, errors included, goes out as HTTP 200, so callers must read errorCode from
        // the body.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject answer(String path, JsonObject req) {
        JsonObject app = apps.get(str(req, "appId"));
        if (app == null || !str(app, "appKey").equals(str(req, "appKey"))) {
            return error(1, "unknown app");
        }
        AppState s = state(str(req, "appId"));
        String email = str(req, "email");
        JsonObject account = s.accounts.get(email);
        switch (path) {
            case "/init":
                JsonObject info = app.deepCopy();
                info.remove("appKey");
                info.remove("goodsIds");
                return ok(info);
            case "/config":
                return ok(pick(app, "goodsIds"));
            case "/guest":
                if (account != null) {
                    return error(28, "email already taken");
                }
                account = new JsonObject();
                account.addProperty("userId", String.valueOf(nextId++));
                account.addProperty("loginName", email);
                account.addProperty("email", email);
                account.addProperty("password", str(req, "password"));
                account.addProperty("status", 1);
                account.addProperty("tpOpen", 0);
                s.accounts.put(email, account);
                return signIn(s, account);
            case "/login":
                if (account == null || !str(account, "password").equals(str(req, "password"))) {
                    return error(3, "wrong email or password");
                }
                return signIn(s, account);
        }

        // Every other call is made by a signed-in user: its token must be one issued to userId.
        JsonObject user = s.tokens.get(str(req, "token"));
        if (user == null || !str(user, "userId").equals(str(req, "userId"))) {
            return error(4, "unknown user or token");
        }
        String userId = str(user, "userId");
        switch (path) {
            case "/session":
                return signIn(s, user);
            case "/order":
                String goodsId = str(req, "googleGoodsId");
                // goodsIds is one comma-separated string: with "g1,g2", googleGoodsId "g2" passes
                // and "g3" gets code 5.
                if (!Arrays.asList(str(app, "goodsIds").split(",")).contains(goodsId)) {
                    return error(5, "unknown goods " + goodsId);
                }
                JsonObject order = pick(req, "userId", "uid", "serverId", "cpOrderId", "gameGoodsId", "price", "unit", "extData");
                order.addProperty("orderId", "order" + nextId++);
                order.addProperty("goodsId", goodsId);
                order.addProperty("paid", false);
                s.orders.put(str(order, "orderId"), order);
                return ok(order.deepCopy());
            case "/verify":
                order = s.orders.get(str(req, "orderId"));
                // An order verifies only once: a second /verify of the same orderId finds paid
                // true and gets code 6, and the purchase token is stored but not checked.
                if (order == null || order.get("paid").getAsBoolean()
                        || !str(order, "goodsId").equals(str(req, "productId"))) {
                    return error(6, "order cannot be verified");
                }
                order.addProperty("paid", true);
                order.addProperty("purchaseToken", str(req, "purchaseToken"));
                return ok(order.deepCopy());
            case "/payerror":
                s.payErrors.add(pick(req, "userId", "channel", "cpOrderId", "goodsId", "price", "unit"));
                return ok(new JsonObject());
            case "/role":
                s.roles.put(userId + "/" + str(req, "roleId"),
                        pick(req, "userId", "roleId", "roleName", "zoneId", "zoneName", "level", "vipLevel"));
                return ok(new JsonObject());
            case "/push":
                s.pushTokens.put(userId, pick(req, "userId", "pushUid", "pushToken"));
                return ok(new JsonObject());
            default:
                return error(7, "unknown call " + path);
        }
    }

    /**
     * Issues a fresh token for the account and answers with the user.
     */
    private JsonObject signIn(AppState s, JsonObject account) {
        String token = UUID.randomUUID().toString();
        s.tokens.put(token, account);
        JsonObject user = account.deepCopy();
        user.remove("password");
        user.addProperty("token", token);
        // tokenExpire is 30 days ahead in epoch seconds, but no call here checks it, so a token
        // stays valid for the server's lifetime; each signIn adds a token and keeps the old ones.
        user.addProperty("tokenExpire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600));
        return ok(user);
    }

    private AppState state(String appId) {
        return states.computeIfAbsent(appId, id -> new AppState());
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                picked.add(key, from.get(key));
            }
        }
        return picked;
    }

    private static JsonObject ok(JsonObject reply) {
        reply.addProperty("errorCode", 0);
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return reply;
    }

    // What tests observe, per app: snapshots keyed as in AppState.

    public synchronized Map<String, JsonObject> getOrders(String appId) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(state(appId).orders));
    }

    public synchronized Map<String, JsonObject> getRoles(String appId) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(state(appId).roles));
    }

    public synchronized Map<String, JsonObject> getPushTokens(String appId) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(state(appId).pushTokens));
    }

    public synchronized List<JsonObject> getPayErrors(String appId) {
        return Collections.unmodifiableList(new ArrayList<>(state(appId).payErrors));
    }
}
