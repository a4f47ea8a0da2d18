/*
 * Serves each query through one short-lived connection. Each method calls connect, reads the Redis
 * object, and copies its contents into a plain HashMap or ArrayList. It then calls destroy, so the
 * returned data outlives the shutdown. Four of the methods call destroy in a finally block, so a
 * failed read still shuts the client down.
 */
package com.mimetro.touch;

import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.Offer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.redisson.RedissonReference;

public class RedisTestServiceImpl implements RedisTestService {
    private RedisTestClient redisClient;

    public RedisTestServiceImpl(RedisTestClient redisClient) {
        this.redisClient = redisClient;
    }

    public Map<String, String> getMapOffers() {
        this.redisClient.connect();
        Map<String, String> response = new HashMap<>();

        try {
            // getMap is untyped here, so entries are cast: a key or value that is not a String
            // throws ClassCastException.
            redisClient.getMap(PREFIX_MAP_ROSTER_OFFERS).entrySet().forEach((entry) -> {
                response.put((String)entry.getKey(), (String)entry.getValue());
            });
        } finally {
            this.redisClient.destroy();
        }
        return response;
    }

    public Map<String, Agent> getMapAgents4Roster(String rosterJid) {
        this.redisClient.connect();
        Map<String, Agent> response = new HashMap<>();

        try {
            // The client prefixes this name again, giving for example
            // "local-agent-manager-map-agents-4-roster-r1".
            Map<String, Agent> agents = redisClient.getMap(PREFIX_MAP_AGENT_ROSTER + rosterJid);
            agents.entrySet().forEach((entry) -> {
                response.put(entry.getKey(), entry.getValue());
            });
        } finally {
            this.redisClient.destroy();
        }
        return response;
    }

    public List<Offer> getActiveOffers4RosterByKeyName(String fullKeyName) {
        this.redisClient.connect();
        try {
            // The sorted set is copied into a list before destroy runs, keeping its order, which
            // for Offer is by createdAt.
            return new ArrayList(redisClient.getSortedSetByFullKeyName(fullKeyName));
        } finally {
            this.redisClient.destroy();
        }
    }

    public List<Offer> getActiveOffers4Roster(String rosterJid) {
        this.redisClient.connect();
        try {
            return new ArrayList(redisClient.getSortedSet(PREFIX_SET_OFFERS + rosterJid));
        } finally {
            this.redisClient.destroy();
        }
    }

    public String getKeyName(Object redisObject) {
        this.redisClient.connect();
        RedissonReference ref = redisClient.getReference(redisObject);
        String key = null;
        // Returns null when Redisson yields no reference for the object.
        if (ref != null) {
            key = ref.getKeyName();
        }
        this.redisClient.destroy();
        return key;
    }

}
