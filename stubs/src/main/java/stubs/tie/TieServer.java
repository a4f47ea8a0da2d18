// Stand-in for TIE, the text intent engine that tbot/tie/TieClient calls (HTTP, default 127.0.0.1:8082):
// POST /tenants/{tenant}/chats with basic auth and the JSON {"text":..., "lastMessages":[...]}; it answers
// {"intents_result":{"intents":[{"original":intent,"category":category,...}]}} with the intents whose keywords
// (rule file, default stubs/tie/intents.txt) occur in the text, best first, or 404 when none does.
package stubs.tie;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandIn.RuleFile;

import static stubs.StandIn.log;
import static stubs.StandIn.send;
import static stubs.StandIn.serve;
import static stubs.StandIn.setting;

/**
 * Rule file: one intent a line, {@code [@tenant] category/intent => keyword, keyword phrase, ...};
 * '#' starts a comment line. A keyword counts when it occurs in the text as whole words (case-insensitive);
 * an intent's score is the number of its keywords found. Rules with @tenant apply only to that tenant name.
 * The file is read again when it changes.
 */
public final class TieServer {

    private static final Gson GSON = new Gson();
    private static final Pattern PATH = Pattern.compile("^/tenants/([^/]+)/chats/?$");

    static final class Rule {
        final String tenant;
        final String category;
        final String intent;
        final Map<String, Pattern> keywords = new LinkedHashMap<>();

        Rule(String tenant, String category, String intent) {
            this.tenant = tenant;
            this.category = category;
            this.intent = intent;
        }
    }

    private final RuleFile<Rule> ruleFile;
    private final String expectedAuth;

    TieServer(Path rulesFile, String user, String password) {
        this.ruleFile = new RuleFile<>(rulesFile, TieServer::parse);
        this.expectedAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        String host = setting("tie", args, "host", "127.0.0.1");
        int port = Integer.parseInt(setting("tie", args, "port", "8082"));
        TieServer tie = new TieServer(Paths.get(setting("tie", args, "rules", "stubs/tie/intents.txt")),
                setting("tie", args, "user", "tbot"), setting("tie", args, "password", "tbot"));
        log("rules " + tie.ruleFile.path().toAbsolutePath() + ": " + tie.ruleFile.rules().size() + " intents");
        serve(host, port, tie::handle);
        log("TIE stand-in listening on " + host + ":" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher path = PATH.matcher(ex.getRequestURI().getPath());
            if (!path.matches() || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, error("no such resource: " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath()));
                return;
            }
            if (!expectedAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                log("401 for tenant " + path.group(1) + ": missing or wrong basic auth");
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"tie\"");
                send(ex, 401, error("unauthorized"));
                return;
            }
            JsonObject request = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String text = request == null || !request.has("text") || request.get("text").isJsonNull() ? "" : request.get("text").getAsString();
            List<Map<String, Object>> intents = intents(path.group(1), text);
            log("tenant=" + path.group(1) + " text=" + text + " lastMessages=" + (request == null ? null : request.get("lastMessages"))
                    + " -> " + (intents.isEmpty() ? "no intent" : intents.get(0).get("original")));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("intents", intents);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("text", text);
            body.put("intents_result", result);
            send(ex, intents.isEmpty() ? 404 : 200, GSON.toJson(body));
        } catch (RuntimeException e) {
            log("500: " + e);
            send(ex, 500, error(String.valueOf(e.getMessage())));
        }
    }

    List<Map<String, Object>> intents(String tenant, String text) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Rule rule : ruleFile.rules()) {
            if (rule.tenant != null && !rule.tenant.equalsIgnoreCase(tenant)) {
                continue;
            }
            List<String> matched = new ArrayList<>();
            rule.keywords.forEach((keyword, pattern) -> {
                if (pattern.matcher(text).find()) {
                    matched.add(keyword);
                }
            });
            if (!matched.isEmpty()) {
                Map<String, Object> intent = new LinkedHashMap<>();
                intent.put("original", rule.intent);
                intent.put("category", rule.category);
                intent.put("score", matched.size());
                intent.put("keywords", matched);
                found.add(intent);
            }
        }
        // Stable sort: equal scores keep the order of the file.
        found.sort(Comparator.comparingInt((Map<String, Object> i) -> (Integer) i.get("score")).reversed());
        return found;
    }

    /** One line of the rule file; null (logged) for a line that is no rule. */
    private static Rule parse(String text, int lineNo) {
        int arrow = text.indexOf("=>");
        String head = arrow < 0 ? "" : text.substring(0, arrow).trim();
        String tenant = null;
        if (head.startsWith("@")) {
            int space = head.indexOf(' ');
            tenant = space < 0 ? head.substring(1) : head.substring(1, space);
            head = space < 0 ? "" : head.substring(space + 1).trim();
        }
        int slash = head.indexOf('/');
        if (slash <= 0 || slash == head.length() - 1) {
            log("rules line " + lineNo + " is not '[@tenant] category/intent => keywords', skipped");
            return null;
        }
        Rule rule = new Rule(tenant, head.substring(0, slash).trim(), head.substring(slash + 1).trim());
        for (String keyword : text.substring(arrow + 2).split(",")) {
            String words = keyword.trim().toLowerCase(Locale.ROOT);
            if (!words.isEmpty()) {
                List<String> quoted = new ArrayList<>();
                for (String word : words.split("\\s+")) {
                    quoted.add(Pattern.quote(word));
                }
                rule.keywords.put(words, Pattern.compile("\\b" + String.join("\\s+", quoted) + "\\b",
                        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
            }
        }
        return rule;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return GSON.toJson(o);
    }
}
