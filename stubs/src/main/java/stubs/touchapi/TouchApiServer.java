// Stand-in for the product's Touch API (HTTP, default 127.0.0.1:8083), the two calls the project makes:
// - POST /v5/business-blp/integrations/{integration}/{action}/call (demo/api/TouchApiClient.callBlp, from
//   CrmResponseProcessor and TouchCardSubmitMessageProcessor), form body "params=--context_param parameters=<json>";
//   answers {"statusCode":..,"responseJson":..} built from the request by a rule file (default
//   stubs/touchapi/rules.txt) and logs each call (the last ones also at GET /calls);
// - GET /v5/chats/rooms?tenantId=&clientJid=&clientId= (com.galronor.BotClient): {"chatroomJid":...}, a room on
//   muc.<domain of clientJid> named from a hash of tenant and client, the same for the same pair.
package stubs.touchapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandIn.RuleFile;

import static stubs.StandIn.log;
import static stubs.StandIn.read;
import static stubs.StandIn.send;
import static stubs.StandIn.serve;
import static stubs.StandIn.setting;

/**
 * Rule file: one rule a line, {@code integration action [field ...] => statusCode responseJson};
 * '#' starts a comment line; "*" as integration or action matches any. The first rule whose integration and
 * action match answers. Fields listed in brackets must be present in the params JSON, else the answer is
 * statusCode 400 with {"error":"missing <field>"}. In the response JSON {{field}} is the value of that
 * params field (as JSON string content), {{params}} the params JSON itself, {{integration}} and {{action}}
 * the names called. No rule: statusCode 404. The file is read again when it changes.
 */
public final class TouchApiServer {

    private static final Gson GSON = new Gson();
    private static final Pattern BLP = Pattern.compile("^/v5/business-blp/integrations/([^/]+)/([^/]+)/call/?$");
    private static final Pattern RULE = Pattern.compile("^(\\S+)\\s+(\\S+)\\s*(\\[([^\\]]*)\\])?\\s*=>\\s*(\\d{3})\\s+(.+)$");
    private static final Pattern FIELD = Pattern.compile("\\{\\{([\\w.-]+)\\}\\}");
    private static final String PARAMS_PREFIX = "params=--context_param parameters=";

    static final class Rule {
        final String integration;
        final String action;
        final List<String> required = new ArrayList<>();
        final int status;
        final String template;

        Rule(String integration, String action, int status, String template) {
            this.integration = integration;
            this.action = action;
            this.status = status;
            this.template = template;
        }
    }

    private final RuleFile<Rule> ruleFile;
    private final int keep;
    private final Deque<Map<String, Object>> calls = new ArrayDeque<>();

    TouchApiServer(Path rulesFile, int keep) {
        this.ruleFile = new RuleFile<>(rulesFile, TouchApiServer::parse);
        this.keep = keep;
    }

    public static void main(String[] args) throws IOException {
        String host = setting("touchapi", args, "host", "127.0.0.1");
        int port = Integer.parseInt(setting("touchapi", args, "port", "8083"));
        TouchApiServer api = new TouchApiServer(Paths.get(setting("touchapi", args, "rules", "stubs/touchapi/rules.txt")),
                Integer.parseInt(setting("touchapi", args, "keep", "100")));
        log("rules " + api.ruleFile.path().toAbsolutePath() + ": " + api.ruleFile.rules().size() + " rules");
        serve(host, port, api::handle);
        log("Touch API stand-in listening on " + host + ":" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher blp = BLP.matcher(path);
            if (blp.matches() && method.equals("POST")) {
                callBlp(ex, blp.group(1), blp.group(2));
            } else if (path.equals("/v5/chats/rooms") && method.equals("GET")) {
                room(ex);
            } else if (path.equals("/calls") && method.equals("GET")) {
                synchronized (calls) {
                    send(ex, 200, GSON.toJson(calls));
                }
            } else {
                send(ex, 404, error("no such resource: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            log("500: " + e);
            send(ex, 500, error(String.valueOf(e.getMessage())));
        }
    }

    private void callBlp(HttpExchange ex, String integration, String action) throws IOException {
        String body = URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
        String params = body.startsWith(PARAMS_PREFIX) ? body.substring(PARAMS_PREFIX.length()) : body;
        JsonObject fields = new JsonObject();
        JsonElement paramsJson;
        try {
            paramsJson = JsonParser.parseString(params);
            if (paramsJson.isJsonObject()) {
                fields = paramsJson.getAsJsonObject();
            }
        } catch (JsonSyntaxException e) {
            paramsJson = new JsonPrimitive(params);
        }
        int status = 404;
        JsonElement response = JsonParser.parseString(error("no rule for action " + action + " of integration " + integration));
        for (Rule rule : ruleFile.rules()) {
            if (!matches(rule.integration, integration) || !matches(rule.action, action)) {
                continue;
            }
            String missing = null;
            for (String field : rule.required) {
                if (!fields.has(field) || fields.get(field).isJsonNull()) {
                    missing = field;
                    break;
                }
            }
            if (missing != null) {
                status = 400;
                response = JsonParser.parseString(error("missing " + missing));
            } else {
                status = rule.status;
                response = JsonParser.parseString(fill(rule.template, fields, paramsJson, integration, action));
            }
            break;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", status);
        answer.add("responseJson", response);
        Map<String, Object> call = new HashMap<>();
        call.put("time", Instant.now().toString());
        call.put("integration", integration);
        call.put("action", action);
        call.put("params", params);
        call.put("statusCode", status);
        remember(call);
        log("blp " + integration + "/" + action + " params=" + params + " -> " + GSON.toJson(answer));
        send(ex, 200, GSON.toJson(answer));
    }

    private void room(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String tenantId = query.get("tenantId");
        String clientJid = query.get("clientJid");
        String clientId = query.get("clientId");
        if (isEmpty(tenantId) || isEmpty(clientJid) || isEmpty(clientId)) {
            send(ex, 400, error("tenantId, clientJid and clientId are required"));
            return;
        }
        String bare = clientJid.contains("/") ? clientJid.substring(0, clientJid.indexOf('/')) : clientJid;
        String domain = bare.substring(bare.indexOf('@') + 1);
        String room = sha256(tenantId + "\n" + clientId).substring(0, 32) + "@muc." + domain;
        JsonObject answer = new JsonObject();
        answer.addProperty("chatroomJid", room);
        Map<String, Object> call = new HashMap<>();
        call.put("time", Instant.now().toString());
        call.put("rooms", query);
        call.put("chatroomJid", room);
        remember(call);
        log("room tenantId=" + tenantId + " clientJid=" + clientJid + " clientId=" + clientId + " -> " + room);
        send(ex, 200, GSON.toJson(answer));
    }

    private static boolean matches(String ruleName, String name) {
        return ruleName.equals("*") || ruleName.equalsIgnoreCase(name);
    }

    private static String fill(String template, JsonObject fields, JsonElement params, String integration, String action) {
        Matcher m = FIELD.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (name.equals("params")) {
                value = GSON.toJson(params);
            } else if (name.equals("integration") || name.equals("action")) {
                value = jsonText(name.equals("integration") ? integration : action);
            } else {
                JsonElement field = fields.get(name);
                value = field == null || field.isJsonNull() ? ""
                        : jsonText(field.isJsonPrimitive() ? field.getAsString() : GSON.toJson(field));
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The text as it stands between the quotes of a JSON string. */
    private static String jsonText(String text) {
        String quoted = GSON.toJson(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    private void remember(Map<String, Object> call) {
        synchronized (calls) {
            calls.addLast(call);
            while (calls.size() > keep) {
                calls.removeFirst();
            }
        }
    }

    /** One line of the rule file; null (logged) for a line that is no rule. */
    private static Rule parse(String text, int lineNo) {
        Matcher m = RULE.matcher(text);
        if (!m.matches()) {
            log("rules line " + lineNo + " is not 'integration action [fields] => status json', skipped");
            return null;
        }
        Rule rule = new Rule(m.group(1), m.group(2), Integer.parseInt(m.group(5)), m.group(6).trim());
        if (m.group(4) != null) {
            for (String field : m.group(4).split("[,\\s]+")) {
                if (!field.isEmpty()) {
                    rule.required.add(field);
                }
            }
        }
        return rule;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return GSON.toJson(o);
    }
}
