/*
 * Every server call goes through post. It reads the current user on the caller's thread. Then, on
 * one daemon worker, it builds the JSON body, POSTs it, parses the reply into the requested type
 * and passes the result with errorCode back through SdkManager.runOnMain. The executor has a
 * single thread, so requests go out one at a time in the order post was called. send is the
 * variant for calls whose reply only matters when it is refused.
 */
package api;

import app.core.SdkManager;
import app.core.UserStore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvidor.sdk.data.model.UserInfo;

import util.AppSettings;
import util.Logger;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one server call the api and task classes share: POSTs JSON (appId, appKey, device fields,
 * the current user's userId/token, and the call's own key/value pairs) to the server URL plus the
 * path, off the main thread, and hands the parsed reply back on the main thread.
 */
public class ApiClient {

    /**
     * The server's answer, parsed into type; errorCode 0 means success. With no answer (connection
     * failed, unreadable reply) reply is null, errorCode -1 and errorMessage says why.
     */
    public interface Reply<T> {
        void onReply(T reply, int errorCode, String errorMessage);
    }

    private static final Gson gson = new Gson();

    /**
     * A single daemon thread sends requests one after another and never keeps the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sdk-api");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> void post(String path, Class<T> type, Reply<T> callback, Object... params) {
        // The user is read before queuing, so a user switch after this call does not change which
        // userId and token the request carries.
        UserInfo user = UserStore.getInstance().getCurrentUser();
        executor.execute(() -> {
            try {
                // Device info fields form the start of the body. The app, user and param fields
                // added later replace any same-named device field.
                JsonObject body = gson.toJsonTree(AppSettings.getDeviceInfo()).getAsJsonObject();
                body.addProperty("appId", SdkManager.getInstance().getAppId());
                body.addProperty("appKey", SdkManager.getInstance().getAppKey());
                if (user != null) {
                    body.addProperty("userId", user.getUserId());
                    body.addProperty("token", user.getToken());
                }
                // params are read as key/value pairs, and an odd trailing key is skipped. For
                // example, ("channel", "7", "price", 0.99) adds channel and price. A key that is
                // not a String throws here and ends in the catch as an error reply.
                for (int i = 0; i + 1 < params.length; i += 2) {
                    body.add((String) params[i], gson.toJsonTree(params[i + 1]));
                }

                // The server URL and the path are joined as they are, with no separator added.
                HttpURLConnection connection = (HttpURLConnection) new URL(AppSettings.getServerUrl() + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
                JsonObject json;
                // HttpURLConnection throws on HTTP error statuses, so such replies end in the
                // catch with -1 and their body is never read.
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(in).getAsJsonObject();
                }

                // The whole reply is mapped onto type. errorCode and errorMessage are read from
                // the raw JSON, and a missing errorCode counts as -1.
                T reply = gson.fromJson(json, type);
                JsonElement code = json.get("errorCode");
                JsonElement message = json.get("errorMessage");
                deliver(callback, reply, code == null ? -1 : code.getAsInt(), message == null ? "" : message.getAsString());
            } catch (Exception e) {
                Logger.warn("server call " + path + " failed: " + e);
                deliver(callback, null, -1, e.toString());
            }
        });
    }

    /**
     * Fire-and-forget: a refused or failed call is only logged.
     */
    public static void send(String path, Object... params) {
        post(path, JsonObject.class, (reply, errorCode, errorMessage) -> {
            if (errorCode != 0) {
                Logger.warn("server call " + path + " refused: " + errorMessage);
            }
        }, params);
    }

    /**
     * Both the success path and the failure path come here, so callbacks always run on the main
     * thread.
     */
    private static <T> void deliver(Reply<T> callback, T reply, int errorCode, String errorMessage) {
        SdkManager.getInstance().runOnMain(() -> callback.onReply(reply, errorCode, errorMessage));
    }
}
