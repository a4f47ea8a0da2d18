package com.mimetro.touch.service.redis;

import com.mimetro.touch.model.Agent;

import java.util.Map;

/**
 * Reads what the agent manager keeps in Redis. Key names go through the RedisClient prefix, e.g.
 * "local-agent-manager-map-agents-4-roster-<rosterJid>".
 */
public interface RedisService {

    String PREFIX_AGENT_MANAGER = "agent-manager-";

    /**
     * The roster JID is appended directly with no separator after "roster-".
     */
    String PREFIX_MAP_AGENT_ROSTER = PREFIX_AGENT_MANAGER + "map-agents-4-roster-";

    /**
     * The agents of a roster by key, copied into a plain map.
     */
    Map<String, Agent> getMapAgents4Roster(String rosterJid);
}
