// Stand-in for the product's own TAF flow engine, the HTTP/JSON server that the tbot's TAF client
// (camunda.taf.client.HttpTAFClient and HttpTAFPullClient) calls. It runs the small flows of a JSON
// flow file (default stubs/taf/flows.json): each business key has one running flow instance whose
// current step and the request it receives (message name, task id or signal, and the user's input)
// select the next step and the messages answered.
//
// API (every call POSTs JSON and is answered {"messages":[{"id","type","body","businessKey"}...]}):
//   /flow/start    {businessKey, tenantId, clientId, variables, flowName}       404 unknown flow
//   /flow/continue {businessKey, ..., type: MESSAGE|TASK|SIGNAL, messageId, taskId, rawMessage}
//                                                   404 no running flow, 409 task not active
//   /flow/pull     {businessKey, ..., maxMessages, waitMilliseconds}            404 no running flow
// Errors are answered {"error": "..."} with status 400, 404 or 409.
//
// Flow file: {"<flow>": {"start": "<step>", "steps": {"<step>": {"say": [msg...], "pull": [msg...],
// "then": "<step>", "on": [rule...]}}}}. Entering a step answers its "say" messages, queues its
// "pull" messages (each due "afterMs" later) for /flow/pull, then enters "then" if given. A rule
// {"on": key, "var": name, "input": regex, "say": [msg...], "next": step} applies when key is the
// request's messageId (MESSAGE), taskId (TASK) or rawMessage (SIGNAL) and the regex matches the
// input: the variable "var" of the request, else its rawMessage. The first rule that applies
// answers its "say" and enters "next". A msg is {"type": PLAIN|COMMAND|EVENT|..., "body": json} or
// {"type": "TCARD", "card": name, "data": json, "message": name | "task": id, "input": var}: the
// card's data gets an "action" token (key:value; pairs) telling the bot how to continue the flow
// when the card is submitted. Strings may name variables as ${name}; "input" is the matched input.
// Every answer ends with a DEBUG message naming the flow, step and what was received.
package stubs.taf;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubs.StandIn;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TafEngine {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final JsonNode flows;
    private final HttpServer server;
    /** Running flow instances by business key. */
    private final Map<String, Instance> instances = new ConcurrentHashMap<>();

    /** One running flow: where it stands, its variables and the messages queued for pulling. */
    private static final class Instance {
        final String businessKey;
        final String flow;
        String step;
        final ObjectNode variables = MAPPER.createObjectNode();
        final List<Pending> pulled = new ArrayList<>();

        Instance(String businessKey, String flow) {
            this.businessKey = businessKey;
            this.flow = flow;
        }
    }

    private static final class Pending {
        final long due;
        final ObjectNode message;

        Pending(long due, ObjectNode message) {
            this.due = due;
            this.message = message;
        }
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private TafEngine(JsonNode flows, HttpServer server) {
        this.flows = flows;
        this.server = server;
    }

    /** Starts the engine on 127.0.0.1:port (0 picks a free port) with the flows of the file. */
    public static TafEngine start(int port, Path flowFile) throws IOException {
        JsonNode flows = MAPPER.readTree(flowFile.toFile());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TafEngine engine = new TafEngine(flows, server);
        server.createContext("/flow/start", exchange -> engine.serve(exchange, "start"));
        server.createContext("/flow/continue", exchange -> engine.serve(exchange, "continue"));
        server.createContext("/flow/pull", exchange -> engine.serve(exchange, "pull"));
        // pulls wait, so every call gets its own thread
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "taf-engine");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return engine;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: [port (default 8081) [flow file (default stubs/taf/flows.json)]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/taf/flows.json");
        TafEngine engine = start(port, file);
        System.out.println("TAF engine stand-in on 127.0.0.1:" + engine.getPort() + " with flows " + file.toAbsolutePath());
    }

    private void serve(HttpExchange exchange, String call) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "POST only");
            }
            JsonNode request;
            try {
                request = MAPPER.readTree(exchange.getRequestBody());
            } catch (IOException e) {
                throw new Failure(400, "not JSON: " + e.getMessage());
            }
            if (request == null || !request.isObject() || text(request, "businessKey") == null) {
                throw new Failure(400, "businessKey is missing");
            }
            List<ObjectNode> messages;
            if (call.equals("start")) {
                messages = start(request);
            } else if (call.equals("continue")) {
                messages = resume(request);
            } else {
                messages = pull(request);
            }
            ObjectNode body = MAPPER.createObjectNode();
            body.putArray("messages").addAll(messages);
            answer = body;
        } catch (Failure f) {
            status = f.status;
            answer = MAPPER.createObjectNode().put("error", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = MAPPER.createObjectNode().put("error", String.valueOf(e));
        }
        StandIn.send(exchange, status, "application/json", MAPPER.writeValueAsBytes(answer));
    }

    private List<ObjectNode> start(JsonNode request) throws Failure {
        String flowName = text(request, "flowName");
        JsonNode flow = flowName == null ? null : flows.get(flowName);
        if (flow == null) {
            throw new Failure(404, "no flow named " + flowName);
        }
        Instance instance = new Instance(text(request, "businessKey"), flowName);
        List<ObjectNode> out = new ArrayList<>();
        synchronized (instance) {
            takeVariables(instance, request);
            // a new start for a business key replaces the flow that ran under it
            instances.put(instance.businessKey, instance);
            enter(instance, flow.get("start").asText(), out);
            out.add(debug(instance, "start " + flowName));
        }
        return out;
    }

    private List<ObjectNode> resume(JsonNode request) throws Failure {
        Instance instance = running(request);
        String type = text(request, "type");
        String key;
        if ("MESSAGE".equals(type)) {
            key = text(request, "messageId");
        } else if ("TASK".equals(type)) {
            key = text(request, "taskId");
        } else if ("SIGNAL".equals(type)) {
            key = text(request, "rawMessage");
        } else {
            throw new Failure(400, "unknown request type " + type);
        }
        List<ObjectNode> out = new ArrayList<>();
        synchronized (instance) {
            takeVariables(instance, request);
            JsonNode rule = null;
            for (JsonNode candidate : step(instance).path("on")) {
                if (candidate.path("on").asText().equals(key) && matches(candidate, instance, request)) {
                    rule = candidate;
                    break;
                }
            }
            if (rule == null && "TASK".equals(type)) {
                throw new Failure(409, "task " + key + " is not active in step " + instance.step);
            }
            if (rule != null) {
                say(instance, rule.path("say"), out);
                if (rule.hasNonNull("next")) {
                    enter(instance, rule.get("next").asText(), out);
                }
            }
            out.add(debug(instance, type + " " + key + (rule == null ? " (no rule)" : "")));
        }
        return out;
    }

    private List<ObjectNode> pull(JsonNode request) throws Failure {
        Instance instance = running(request);
        int max = request.path("maxMessages").asInt(1);
        long deadline = System.currentTimeMillis() + request.path("waitMilliseconds").asLong(1000L);
        List<ObjectNode> out = new ArrayList<>();
        while (true) {
            synchronized (instance) {
                long now = System.currentTimeMillis();
                for (Iterator<Pending> it = instance.pulled.iterator(); it.hasNext() && out.size() < max; ) {
                    Pending pending = it.next();
                    if (pending.due <= now) {
                        out.add(pending.message);
                        it.remove();
                    }
                }
                if (!out.isEmpty() || now >= deadline || instances.get(instance.businessKey) != instance) {
                    return out;
                }
            }
            try {
                Thread.sleep(Math.min(50L, Math.max(1L, deadline - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return out;
            }
        }
    }

    private Instance running(JsonNode request) throws Failure {
        Instance instance = instances.get(text(request, "businessKey"));
        if (instance == null) {
            throw new Failure(404, "no running flow for business key " + text(request, "businessKey"));
        }
        return instance;
    }

    private JsonNode step(Instance instance) {
        return flows.get(instance.flow).path("steps").path(instance.step);
    }

    private void enter(Instance instance, String stepName, List<ObjectNode> out) {
        if (flows.get(instance.flow).path("steps").get(stepName) == null) {
            throw new IllegalStateException("flow " + instance.flow + " has no step " + stepName);
        }
        instance.step = stepName;
        JsonNode step = step(instance);
        say(instance, step.path("say"), out);
        // a step's queued messages replace those of the step before
        instance.pulled.clear();
        long now = System.currentTimeMillis();
        for (JsonNode spec : step.path("pull")) {
            instance.pulled.add(new Pending(now + spec.path("afterMs").asLong(0L), message(instance, spec)));
        }
        if (step.hasNonNull("then")) {
            enter(instance, step.get("then").asText(), out);
        }
    }

    private void say(Instance instance, JsonNode specs, List<ObjectNode> out) {
        for (JsonNode spec : specs) {
            out.add(message(instance, spec));
        }
    }

    private ObjectNode message(Instance instance, JsonNode spec) {
        String type = spec.path("type").asText();
        JsonNode body;
        if (type.equals("TCARD")) {
            ObjectNode data = spec.has("data") ? (ObjectNode) fill(spec.get("data"), instance.variables) : MAPPER.createObjectNode();
            StringBuilder token = new StringBuilder();
            if (spec.has("task")) {
                token.append("requestType:TASK;taskId:").append(spec.get("task").asText()).append(';');
            } else {
                token.append("requestType:MESSAGE;messageId:").append(spec.path("message").asText()).append(';');
            }
            if (spec.has("input")) {
                token.append("navigation_input_name:").append(spec.get("input").asText()).append(';');
            }
            token.append("businessKey:").append(instance.businessKey).append(';');
            data.put("action", token.toString());
            ObjectNode card = MAPPER.createObjectNode();
            card.put("tcard_name", spec.path("card").asText());
            card.set("data", data);
            body = card;
        } else {
            body = fill(spec.path("body"), instance.variables);
        }
        ObjectNode message = MAPPER.createObjectNode();
        message.put("id", UUID.randomUUID().toString());
        message.put("type", type);
        message.set("body", body);
        message.put("businessKey", instance.businessKey);
        return message;
    }

    private ObjectNode debug(Instance instance, String received) {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("flow", instance.flow);
        body.put("step", instance.step);
        body.put("received", received);
        ObjectNode message = MAPPER.createObjectNode();
        message.put("id", UUID.randomUUID().toString());
        message.put("type", "DEBUG");
        message.set("body", body);
        message.put("businessKey", instance.businessKey);
        return message;
    }

    /** Does the rule's regex (if any) match the input: the rule's variable, else the raw message? */
    private boolean matches(JsonNode rule, Instance instance, JsonNode request) {
        String input;
        if (rule.has("var")) {
            input = value(request.path("variables").get(rule.get("var").asText()));
        } else {
            input = text(request, "rawMessage");
        }
        if (rule.has("input") && (input == null || !Pattern.compile(rule.get("input").asText()).matcher(input).matches())) {
            return false;
        }
        instance.variables.put("input", input == null ? "" : input);
        return true;
    }

    private static void takeVariables(Instance instance, JsonNode request) {
        JsonNode variables = request.path("variables");
        if (variables.isObject()) {
            instance.variables.setAll((ObjectNode) variables);
        }
    }

    /** A variable as text: a string as it is, an object by its "value" field, else its JSON. */
    private static String value(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isValueNode()) {
            return node.asText();
        }
        if (node.hasNonNull("value")) {
            return node.get("value").asText();
        }
        return node.toString();
    }

    /** A copy of the JSON with ${name} in its strings replaced by the variables. */
    private static JsonNode fill(JsonNode node, ObjectNode variables) {
        if (node.isTextual()) {
            Matcher m = VARIABLE.matcher(node.asText());
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String v = value(variables.get(m.group(1)));
                m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v));
            }
            m.appendTail(sb);
            return TextNode.valueOf(sb.toString());
        }
        if (node.isObject()) {
            ObjectNode copy = MAPPER.createObjectNode();
            node.fields().forEachRemaining(e -> copy.set(e.getKey(), fill(e.getValue(), variables)));
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = MAPPER.createArrayNode();
            node.forEach(e -> copy.add(fill(e, variables)));
            return copy;
        }
        return node.deepCopy();
    }

    private static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }
}
