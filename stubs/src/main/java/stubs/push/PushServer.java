// Stand-in for the push notification service that notification/NotificationManager posts to (HTTP, default
// 127.0.0.1:8084): header "Authorization: key=<serverKey>", body {"notification":{"title","body"},
// "data":{"tenantId","roomJid"},"to":<token>} (or "registration_ids":[...]). It checks the key against a
// setting, logs each post as one line, keeps the last ones for GET /received, and answers with a result per
// recipient, as a push service does.
package stubs.push;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.StandIn.log;
import static stubs.StandIn.read;
import static stubs.StandIn.send;
import static stubs.StandIn.serve;
import static stubs.StandIn.setting;

public final class PushServer {

    private static final Gson GSON = new Gson();

    private final String serverKey;
    private final int keep;
    private final Deque<JsonObject> received = new ArrayDeque<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    PushServer(String serverKey, int keep) {
        this.serverKey = serverKey;
        this.keep = keep;
    }

    public static void main(String[] args) throws IOException {
        String host = setting("push", args, "host", "127.0.0.1");
        int port = Integer.parseInt(setting("push", args, "port", "8084"));
        PushServer push = new PushServer(setting("push", args, "serverKey", "local-server-key"), Integer.parseInt(setting("push", args, "keep", "100")));
        serve(host, port, push::handle);
        log("push stand-in listening on " + host + ":" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("GET") && ex.getRequestURI().getPath().equals("/received")) {
            synchronized (received) {
                send(ex, 200, GSON.toJson(received));
            }
            return;
        }
        if (!method.equals("POST")) {
            send(ex, 405, "{\"error\":\"use POST\"}");
            return;
        }
        if (!("key=" + serverKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            log("401: Authorization " + ex.getRequestHeaders().getFirst("Authorization") + " is not key=<server key>");
            send(ex, 401, "{\"error\":\"Unauthorized\"}");
            return;
        }
        JsonObject message;
        try {
            message = GSON.fromJson(read(ex.getRequestBody()), JsonObject.class);
        } catch (JsonSyntaxException e) {
            message = null;
        }
        if (message == null) {
            log("400: body is not a JSON object");
            send(ex, 400, "{\"error\":\"InvalidJson\"}");
            return;
        }
        List<JsonElement> recipients = new ArrayList<>();
        if (message.has("to")) {
            recipients.add(message.get("to"));
        }
        if (message.has("registration_ids") && message.get("registration_ids").isJsonArray()) {
            message.getAsJsonArray("registration_ids").forEach(recipients::add);
        }
        int success = 0;
        JsonArray results = new JsonArray();
        for (JsonElement to : recipients) {
            JsonObject result = new JsonObject();
            // Any non-blank string token counts as delivered here and gets an invented message id,
            // without any device check; a real push service accepts only tokens it has registered
            // and reports the others as errors.
            if (to.isJsonPrimitive() && !to.getAsString().trim().isEmpty()) {
                result.addProperty("message_id", "0:" + ids.incrementAndGet());
                success++;
            } else {
                result.addProperty("error", "InvalidRegistration");
            }
            results.add(result);
        }
        if (recipients.isEmpty()) {
            JsonObject result = new JsonObject();
            result.addProperty("error", "MissingRegistration");
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("multicast_id", ids.incrementAndGet());
        answer.addProperty("success", success);
        answer.addProperty("failure", results.size() - success);
        answer.addProperty("canonical_ids", 0);
        answer.add("results", results);
        JsonObject entry = new JsonObject();
        entry.addProperty("time", Instant.now().toString());
        entry.add("message", message);
        entry.add("response", answer);
        synchronized (received) {
            received.addLast(entry);
            while (received.size() > keep) {
                received.removeFirst();
            }
        }
        log("push " + GSON.toJson(message) + " -> success=" + success + " failure=" + (results.size() - success));
        send(ex, 200, GSON.toJson(answer));
    }
}
