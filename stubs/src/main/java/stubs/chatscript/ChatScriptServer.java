// Stand-in for the ChatScript bot server that cs/client/CsClient talks to (TCP, default 127.0.0.1:1024):
// each connection carries "user\0bot\0message\0"; the server answers from the rules in a small rule file
// (default stubs/chatscript/rules.txt) and closes the connection. Commands the tbot sends (":start",
// ":idle-time 1", ":json user-data {...}", ...) go through the same rules; "/cards" lists the touch cards
// that the bot's rules show.
package stubs.chatscript;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandIn.RuleFile;

import static stubs.StandIn.log;
import static stubs.StandIn.setting;

/**
 * Rule file: one rule a line, {@code [@bot] pattern => reply}; '#' starts a comment line.
 * The pattern is a Java regex searched case-insensitively in the message; the first rule that matches
 * (and whose bot, if given, is the bot asked) gives the reply. In the reply {user}, {bot}, {msg} and
 * {0}..{9} (the pattern's groups) are replaced and "\n" starts a new line. No matching rule: empty reply.
 * The file is read again when it changes.
 */
public final class ChatScriptServer {

    private static final Pattern TCARD = Pattern.compile("\\$\\{tcard\\s*:\\s*([^:{}$]+?)\\s*(:|\\$\\s*\\})");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(user|bot|msg|\\d)\\}");

    static final class Rule {
        final String bot;
        final Pattern pattern;
        final String reply;

        Rule(String bot, Pattern pattern, String reply) {
            this.bot = bot;
            this.pattern = pattern;
            this.reply = reply;
        }
    }

    private final RuleFile<Rule> ruleFile;

    ChatScriptServer(Path rulesFile) {
        this.ruleFile = new RuleFile<>(rulesFile, ChatScriptServer::parse);
    }

    public static void main(String[] args) throws IOException {
        String host = setting("cs", args, "host", "127.0.0.1");
        int port = Integer.parseInt(setting("cs", args, "port", "1024"));
        ChatScriptServer server = new ChatScriptServer(Paths.get(setting("cs", args, "rules", "stubs/chatscript/rules.txt")));
        log("rules " + server.ruleFile.path().toAbsolutePath() + ": " + server.ruleFile.rules().size() + " rules");
        ExecutorService pool = Executors.newCachedThreadPool();
        try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName(host))) {
            log("ChatScript stand-in listening on " + host + ":" + port);
            while (true) {
                Socket socket = listener.accept();
                pool.execute(() -> server.serve(socket));
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            List<String> fields = new ArrayList<>();
            ByteArrayOutputStream field = new ByteArrayOutputStream();
            while (fields.size() < 3) {
                int b = in.read();
                if (b < 0) {
                    log("connection closed before a full message: " + fields);
                    return;
                }
                if (b == 0) {
                    fields.add(new String(field.toByteArray(), StandardCharsets.UTF_8));
                    field.reset();
                } else {
                    field.write(b);
                }
            }
            String reply = reply(fields.get(0), fields.get(1), fields.get(2));
            log("user=" + fields.get(0) + " bot=" + fields.get(1) + " msg=" + fields.get(2).trim() + " -> " + reply.replace("\n", "\\n"));
            OutputStream out = s.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
            s.shutdownOutput();
            // Let the client read to the end and close first; what it still sends (its line end) is dropped.
            while (in.read() >= 0) {
                // drain
            }
        } catch (IOException e) {
            log("connection failed: " + e);
        }
    }

    String reply(String user, String bot, String message) throws IOException {
        String msg = message.trim();
        if (msg.equalsIgnoreCase("/cards")) {
            return String.join("\n", cards(bot));
        }
        for (Rule rule : ruleFile.rules()) {
            if (rule.bot != null && !rule.bot.equalsIgnoreCase(bot)) {
                continue;
            }
            Matcher m = rule.pattern.matcher(msg);
            if (m.find()) {
                return fill(rule.reply, m, user, bot, msg);
            }
        }
        return "";
    }

    /** The touch cards the rules of this bot (and the rules for every bot) can show, one marker each. */
    List<String> cards(String bot) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (Rule rule : ruleFile.rules()) {
            if (rule.bot == null || rule.bot.equalsIgnoreCase(bot)) {
                Matcher m = TCARD.matcher(rule.reply);
                while (m.find()) {
                    if (!m.group(1).contains("{")) {
                        names.add(m.group(1).trim());
                    }
                }
            }
        }
        List<String> markers = new ArrayList<>();
        names.forEach(name -> markers.add("${tcard:" + name + "$}"));
        return markers;
    }

    private static String fill(String template, Matcher m, String user, String bot, String msg) {
        Matcher p = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (p.find()) {
            String key = p.group(1);
            String value;
            if (key.equals("user")) {
                value = user;
            } else if (key.equals("bot")) {
                value = bot;
            } else if (key.equals("msg")) {
                value = msg;
            } else {
                int group = Integer.parseInt(key);
                value = group <= m.groupCount() && m.group(group) != null ? m.group(group) : "";
            }
            p.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        p.appendTail(out);
        return out.toString().replace("\\n", "\n");
    }

    /** One line of the rule file; null (logged) for a line that is no rule. */
    private static Rule parse(String text, int lineNo) {
        int arrow = text.indexOf("=>");
        if (arrow < 0) {
            log("rules line " + lineNo + " has no '=>', skipped");
            return null;
        }
        String pattern = text.substring(0, arrow).trim();
        String bot = null;
        if (pattern.startsWith("@")) {
            int space = pattern.indexOf(' ');
            bot = space < 0 ? pattern.substring(1) : pattern.substring(1, space);
            pattern = space < 0 ? "" : pattern.substring(space + 1).trim();
        }
        return new Rule(bot, Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL),
                text.substring(arrow + 2).trim());
    }
}
