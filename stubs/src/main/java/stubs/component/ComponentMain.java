// Stand-in for the product's own XMPP server components department.<domain> (agent manager) and
// usermanager.<domain> (user manager): connects one external component (XEP-0114) per component domain, to
// ejabberd and to Prosody (DummyClient's server). Usage: ComponentMain [seed file, default
// stubs/component/agent-manager.conf]. System properties (defaults): component.host (127.0.0.1),
// component.port (5347), component.secret (secret), component.domains (chat.example,jabber.dev.example,labs.example),
// component.prosody.port (5348), component.prosody.domains (customers.example), component.redis (127.0.0.1:6379),
// redis.keyspaces.prefix (else the one in tbot.properties on the classpath, else "local").
package stubs.component;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;

import static stubs.StandIn.log;

public final class ComponentMain {

    public static void main(String[] args) throws Exception {
        // the component streams live for hours: no limit on the entities the StAX reader counts
        System.setProperty("jdk.xml.totalEntitySizeLimit", "0");
        System.setProperty("jdk.xml.entityExpansionLimit", "0");
        List<String> seed = Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/component/agent-manager.conf"),
                StandardCharsets.UTF_8);
        String host = System.getProperty("component.host", "127.0.0.1");
        int port = Integer.getInteger("component.port", 5347);
        String secret = System.getProperty("component.secret", "secret");

        Config config = new Config();
        config.useSingleServer().setAddress(System.getProperty("component.redis", "127.0.0.1:6379"));
        RedissonClient redisson = Redisson.create(config);

        Map<String, ComponentConnection> connections = new HashMap<>();
        AgentManager agentManager = new AgentManager(seed, connections, redisson, prefix());
        UserManager userManager = new UserManager();
        // ejabberd routes a stanza for any of the component domains over any of the connections, so each stanza
        // goes by the domain it is addressed to
        BiConsumer<ComponentConnection, Xml> route = (c, stanza) -> {
            String to = ComponentConnection.bare(stanza.attr("to"));
            String domain = to == null ? "" : to.substring(to.indexOf('@') + 1);
            if (domain.startsWith("department.")) {
                agentManager.handle(connections.getOrDefault(domain, c), stanza);
            } else if (domain.startsWith("usermanager.")) {
                userManager.handle(connections.getOrDefault(domain, c), stanza);
            }
        };
        connect(connections, System.getProperty("component.domains", "chat.example,jabber.dev.example,labs.example"),
                host, port, secret, route);
        connect(connections, System.getProperty("component.prosody.domains", "customers.example"),
                host, Integer.getInteger("component.prosody.port", 5348), secret, route);
        connections.values().forEach(ComponentConnection::start);
    }

    /** The two components of each of the comma-separated domains, to the server at host:port. */
    private static void connect(Map<String, ComponentConnection> connections, String domains, String host, int port,
            String secret, BiConsumer<ComponentConnection, Xml> route) {
        for (String domain : domains.split(",")) {
            for (String component : new String[] {"department.", "usermanager."}) {
                connections.put(component + domain, new ComponentConnection(component + domain, host, port, secret, route));
            }
        }
    }

    private static String prefix() throws Exception {
        String prefix = System.getProperty("redis.keyspaces.prefix");
        if (prefix == null) {
            try (InputStream in = ComponentMain.class.getResourceAsStream("/tbot.properties")) {
                Properties properties = new Properties();
                if (in != null) {
                    properties.load(in);
                }
                prefix = properties.getProperty("redis.keyspaces.prefix", "local");
            }
        }
        log("Redis key prefix " + prefix);
        return prefix;
    }
}
