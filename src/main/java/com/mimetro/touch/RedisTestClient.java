/*
 * Connects to Redis through Redisson using a sentinel setup and hands out maps and sorted sets
 * whose names carry a per-client prefix. The sentinel configuration is built once in the
 * constructor, and each connect() builds a new RedissonClient from it that destroy() shuts down.
 * The accessor methods read the redisson field, which only connect() sets, so callers must connect
 * before using them and destroy afterwards. Instances come only from the static factories, which
 * wrap them in RedisTestServiceImpl.
 */
package com.mimetro.touch;

import org.redisson.Redisson;
import org.redisson.RedissonReference;
import org.redisson.api.RMap;
import org.redisson.api.RSortedSet;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.misc.RedissonObjectFactory;

public class RedisTestClient {
    private String master;
    private String[] hosts;
    private String password;
    private String prefix;
    /**
     * Field initializers run before the constructor body, so createConfig already sees this value
     * of 10.
     */
    private int retryAttempts = 10;
    private Config config;

    private RedissonClient redisson;

    public static RedisTestService createService(String master, String password, String ... hosts) {
        return new RedisTestServiceImpl(new RedisTestClient(master, password, null, hosts));
    }

    public static RedisTestService createService(String master, String password, String prefix, String ... hosts) {
        return new RedisTestServiceImpl(new RedisTestClient(master, password, prefix, hosts));
    }

    private RedisTestClient(String master, String password, String prefix, String ... hosts) {
        this.master = master;
        this.hosts = hosts;
        this.password = password;
        // Both null and empty prefixes fall back to "local", so names always get a non-empty
        // prefix.
        this.prefix = prefix != null && prefix.length() > 0 ? prefix : "local";
        createConfig();
    }

    private void createConfig() {
        this.config = new Config();
        this.config.useSentinelServers()
                .setRetryAttempts(retryAttempts)
                .setMasterName(master)
                .setPassword(password)
                .addSentinelAddress(hosts);
    }

    public void connect() {
       this.redisson = Redisson.create(config);
    }

    public void destroy() {
        this.redisson.shutdown();
    }

    public <K, V> RMap<K, V> getMap(String name) {
        return this.redisson.getMap(getName(name));
    }

    public RSortedSet getSortedSet(String name) {
        return this.redisson.getSortedSet(getName(name));
    }

    /**
     * Uses the name exactly as given, with no prefix, for keys whose full name is already known.
     */
    public RSortedSet getSortedSetByFullKeyName(String fullKeyName) {
        return this.redisson.getSortedSet(fullKeyName);
    }

    private String getName(String name) {
        // For example, prefix "local" and name "x" give "local-x".
        return this.prefix + "-" + name;
    }

    public RedissonReference getReference(Object object) {
        return RedissonObjectFactory.toReference(this.redisson, object);
    }

}
