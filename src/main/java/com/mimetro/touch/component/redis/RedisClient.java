/*
 * Wraps one Redisson client connected through Redis Sentinel and hands out distributed objects
 * whose keys carry a configured prefix. init builds the client after Spring injects the
 * properties, and destroy shuts it down, so the accessors work only between those two callbacks.
 * Every accessor except getSortedSetByFullKeyName and getReference adds the prefix to the name.
 */
package com.mimetro.touch.component.redis;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.redisson.Redisson;
import org.redisson.RedissonReference;
import org.redisson.api.RAtomicLong;
import org.redisson.api.RLock;
import org.redisson.api.RMap;
import org.redisson.api.RMapCache;
import org.redisson.api.RQueue;
import org.redisson.api.RSetCache;
import org.redisson.api.RSortedSet;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.misc.RedissonObjectFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class RedisClient {

    @Value("${redis.master}")
    private String master;

    @Value("${redis.sentinel.hosts}")
    private String hosts;

    /**
     * Unset means no password: Redisson sends AUTH only for a non-null password.
     */
    @Value("${redis.password:#{null}}")
    private String password;

    @Value("${redis.keyspaces.prefix}")
    private String prefix;

    @Value("${redis.retryAttempts}")
    private int retryAttempts;

    /**
     * Null until init runs.
     */
    private RedissonClient redisson;

    @PostConstruct
    private void init() {
        Config config = new Config();
        // Retry attempts, master name and password apply to the sentinel setup; hosts is split on
        // commas without trimming, so "h1,h2" gives two addresses, but a space after a comma stays
        // in the next address.
        config.useSentinelServers()
                .setRetryAttempts(retryAttempts)
                .setMasterName(master)
                .setPassword(password)
                .addSentinelAddress(hosts.split(","));

        redisson = Redisson.create(config);
    }

    @PreDestroy
    private void destroy() {
        redisson.shutdown();
    }

    public <V> RSetCache<V> getSetCache(String name) {
        return redisson.getSetCache(getName(name));
    }

    public <V> RQueue<V> getQueue(String name){
        return redisson.getQueue(getName(name));
    }

    public <K, V> RMapCache<K, V> getMapCache(String name) {
        return redisson.getMapCache(getName(name));
    }

    public <K, V> RMap<K, V> getMap(String name) {
        return redisson.getMap(getName(name));
    }

    /**
     * With prefix "app", getMap("users") opens the key "app-users".
     */
    private String getName(String name) {
        return prefix + "-" + name;
    }

    public RAtomicLong getAtomicLong(String name) {
        return redisson.getAtomicLong(getName(name));
    }

    public RLock getRLock(String name) {
        return redisson.getLock(getName(name));
    }

    public RSortedSet getSortedSet(String name) {
        return redisson.getSortedSet(getName(name));
    }

    /**
     * Uses the key exactly as given, with no prefix added, for callers that already hold the full
     * stored key.
     */
    public RSortedSet getSortedSetByFullKeyName(String fullKeyName) {
        return redisson.getSortedSet(fullKeyName);
    }

    public RedissonReference getReference(Object object) {
        return RedissonObjectFactory.toReference(redisson, object);
    }

}
