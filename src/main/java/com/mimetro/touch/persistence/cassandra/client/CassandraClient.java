/*
 * Opens a single Cassandra connection from a config bean and hands out its one shared Session. The
 * constructor connects at once: it builds a Cluster from the configured hosts and port, logs the
 * cluster layout at debug level, then opens a session bound to the configured keyspace.
 * Repositories reach Cassandra through getSession, which returns that same session. close, also
 * run as the bean's destroy hook, shuts down the session first and then the cluster.
 */
package com.mimetro.touch.persistence.cassandra.client;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.Session;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles Cassandra connection and access
 */
public class CassandraClient implements AutoCloseable {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private Cluster cluster;
    private Session session;

    /**
     * Construct instance of Cassandra Client. It will connect to Cassandra and create connection session.
     * @param configBean Cassandra Client configuration
     */
    public CassandraClient(CassandraClientConfigBean configBean) {
        String[] hosts = configBean.getHosts();
        int port = configBean.getPort();

        Cluster.Builder clusterBuilder = Cluster.builder()
                .addContactPoints(hosts);

        // Every contact point uses this one port.
        clusterBuilder.withPort(port);
        log.info("Creating Cassandra cluster");
        cluster = clusterBuilder.build();
        log.info("Cassandra cluster created");

        // The guard skips reading cluster metadata and building the host log lines when debug
        // logging is off.
        if (log.isDebugEnabled()) {
            Metadata metadata = cluster.getMetadata();
            log.debug("Cassandra cluster name: " + metadata.getClusterName());
            metadata.getAllHosts().forEach(
                    host -> log.debug("Datacenter: " + host.getDatacenter() +
                    "; Host: " + host.getAddress() +
                    "; Rack: " + host.getRack())
            );
        }

        log.info("Creating new Cassandra session");
        // Binding the session to a keyspace lets statements name tables without a keyspace prefix,
        // as the chat history repository does.
        session = cluster.connect(configBean.getKeyspace());
        log.info("New Cassandra session created successfully");
    }

    /**
     * Get active Cassandra session
     *
     * @return Cassandra session
     */
    public Session getSession() {
        return session;
    }

    /**
     * Session and cluster are closed in separate try blocks, so a failure closing the session is
     * logged and the cluster is still closed; neither failure is rethrown.
     */
    @Override
    @PreDestroy
    public void close() throws Exception {
        try {
            session.close();
        } catch (Exception e) {
            log.error("Failed to close Cassandra session", e);
        }

        try {
            cluster.close();
        } catch (Exception e) {
            log.error("Failed to close Cassandra cluster", e);
        }
    }
}
