// Shared code of the stand-ins (stubs.chatscript, stubs.tie, stubs.touchapi, stubs.push, stubs.taf, stubs.component):
// their settings, their timestamped log line, their rule files and the plumbing of the ones served with com.sun.net.httpserver.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandIn {

    private StandIn() {
    }

    /** Settings: "name=value" program arguments, else system property "prefix.name", else the default. */
    public static String setting(String prefix, String[] args, String name, String def) {
        for (String arg : args) {
            if (arg.startsWith(name + "=")) {
                return arg.substring(name.length() + 1);
            }
        }
        return System.getProperty(prefix + "." + name, def);
    }

    public static void log(String line) {
        System.out.println(Instant.now() + " " + line);
    }

    /** Serves every path of host:port with the handler, each request on a thread of a cached pool. */
    public static void serve(String host, int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A rule file, read again whenever it changes: one rule a line; blank lines and '#' lines are skipped. */
    public static final class RuleFile<R> {

        /** The rule of a line (trimmed), or null when the line is skipped (the parser logs why). */
        public interface Parser<R> {
            R parse(String text, int lineNo);
        }

        private final Path path;
        private final Parser<R> parser;
        private long stamp = -1;
        private List<R> rules = new ArrayList<>();

        public RuleFile(Path path, Parser<R> parser) {
            this.path = path;
            this.parser = parser;
        }

        public Path path() {
            return path;
        }

        public synchronized List<R> rules() throws IOException {
            long modified = Files.getLastModifiedTime(path).toMillis();
            if (modified != stamp) {
                List<R> loaded = new ArrayList<>();
                int lineNo = 0;
                for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                    lineNo++;
                    String text = line.trim();
                    if (text.isEmpty() || text.startsWith("#")) {
                        continue;
                    }
                    R rule = parser.parse(text, lineNo);
                    if (rule != null) {
                        loaded.add(rule);
                    }
                }
                rules = loaded;
                stamp = modified;
            }
            return rules;
        }
    }
}
