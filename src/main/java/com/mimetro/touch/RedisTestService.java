/*
 * Read-only queries over agent-manager data in Redis, naming their keys from these prefix
 * constants. Roster-specific keys are a prefix followed by the roster jid.
 */
package com.mimetro.touch;

import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.Offer;

import java.util.List;
import java.util.Map;

public interface RedisTestService {
    public static final String PREFIX_AGENT_MANAGER = "agent-manager-";
    /**
     * For example, roster jid "r1" gives "agent-manager-map-agents-4-roster-r1" before the client
     * adds its own prefix.
     */
    public static final String PREFIX_MAP_AGENT_ROSTER = PREFIX_AGENT_MANAGER + "map-agents-4-roster-";
    public static final String PREFIX_MAP_ROSTER_OFFERS = PREFIX_AGENT_MANAGER + "map-roster-offers";
    public static final String PREFIX_SET_OFFERS = PREFIX_AGENT_MANAGER + "set-offers-4-roster-";

    Map<String, String> getMapOffers();

    Map<String, Agent> getMapAgents4Roster(String rosterJid);

    List<Offer> getActiveOffers4RosterByKeyName(String fullKeyName);

    List<Offer> getActiveOffers4Roster(String rosterJid);

    String getKeyName(Object redisObject);
}
