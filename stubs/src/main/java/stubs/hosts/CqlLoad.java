// Host tool, not a stand-in: applies a CQL file to the Cassandra on 127.0.0.1:9042 for stubs/hosts.sh
// (cqlsh is not on the machine). Usage: CqlLoad <file.cql> [keyspace to drop first]
package stubs.hosts;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ProtocolVersion;
import com.datastax.driver.core.Session;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CqlLoad {
    public static void main(String[] args) throws Exception {
        StringBuilder cql = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (!t.startsWith("--") && !t.startsWith("//")) cql.append(line).append('\n');
        }
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").withPort(9042)
                .withProtocolVersion(ProtocolVersion.V4).withoutJMXReporting().build();
             Session session = cluster.connect()) {
            if (args.length > 1) session.execute("DROP KEYSPACE IF EXISTS " + args[1]);
            int n = 0;
            for (String statement : cql.toString().split(";\\s*(\\n|$)")) {
                if (statement.trim().isEmpty()) continue;
                session.execute(statement);
                n++;
            }
            System.out.println("CqlLoad: " + n + " statements from " + args[0]);
        }
    }
}
