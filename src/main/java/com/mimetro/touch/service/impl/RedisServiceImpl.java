/*
 * Reads a roster's agents from the Redis map keyed by PREFIX_MAP_AGENT_ROSTER plus the roster JID
 * and returns them as a new HashMap.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.component.redis.RedisClient;
import com.mimetro.touch.model.Agent;
import com.mimetro.touch.service.redis.RedisService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Built on the shared RedisClient connection, so no call connects or shuts down on its own.
 */
@Service
public class RedisServiceImpl implements RedisService {

    @Autowired
    private RedisClient redisClient;

    @Override
    public Map<String, Agent> getMapAgents4Roster(String rosterJid) {
        Map<String, Agent> response = new HashMap<>();
        // For roster JID "r1" the key is "agent-manager-map-agents-4-roster-r1".
        Map<String, Agent> agents = redisClient.getMap(PREFIX_MAP_AGENT_ROSTER + rosterJid);
        // Copying means changes the caller makes to the result never touch the map getMap
        // returned.
        agents.entrySet().forEach((entry) -> response.put(entry.getKey(), entry.getValue()));
        return response;
    }
}
