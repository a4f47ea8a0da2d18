/*
 * Builds string key prefixes by appending to the shared agent-manager prefix, so every derived
 * constant starts with that same text.
 */
package com.mimetro.touch;

public interface ModelConstants {

	static final String PREFIX_AGENT_MANAGER = "agent-manager-";

	static final String PREFIX_MAP_AGENT_ROSTER = PREFIX_AGENT_MANAGER 
			+ "map-agents-4-roster-";

	static final String PREFIX_SET_OFFERS = PREFIX_AGENT_MANAGER
			+ "set-offers-4-roster-";

	static final String PREFIX_MAP_ROSTER_OFFERS = PREFIX_AGENT_MANAGER
			+ "map-roster-offers";
}
