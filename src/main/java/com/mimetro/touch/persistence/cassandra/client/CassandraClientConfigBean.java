/*
 * Mutable holder filled through its setters; until then hosts and keyspace are null and port is 0,
 * and getHosts returns the stored array itself rather than a copy.
 */
package com.mimetro.touch.persistence.cassandra.client;

/**
 * Settings CassandraClient connects with: contact hosts, native port and keyspace.
 */
public class CassandraClientConfigBean {

    private String[] hosts;
    private int port;
    private String keyspace;

    public String[] getHosts() {
        return hosts;
    }

    public void setHosts(String[] hosts) {
        this.hosts = hosts;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getKeyspace() {
        return keyspace;
    }

    public void setKeyspace(String keyspace) {
        this.keyspace = keyspace;
    }
}
