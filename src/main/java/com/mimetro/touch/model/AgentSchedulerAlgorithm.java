package com.mimetro.touch.model;

/**
 * Specifies which algorithm is used for managing agents.
 */
public enum AgentSchedulerAlgorithm {
    RANDOM("random"), // Choose a random agent from the list of available agents
    ROUND_ROBIN("round_robin"), // Choose agents in a loop. Keep the list of Agents and remember last chosen agent from the list
    MULTICAST("multicast"),
    LESS_BUSY("less_busy"); // From the list of available agents, choose one with less open chats


    private String value;

    AgentSchedulerAlgorithm(String value) {
        this.value = value;
    }

    /**
     * Matches the string value ignoring case. Null or unknown input falls back to RANDOM, e.g.
     * "Round_Robin" gives ROUND_ROBIN and "foo" gives RANDOM.
     */
    public static AgentSchedulerAlgorithm get(String value) {
        for (AgentSchedulerAlgorithm algorithm : AgentSchedulerAlgorithm.values()) {
            if (algorithm.value.equalsIgnoreCase(value)) {
                return algorithm;
            }
        }
        return RANDOM;
    }

    public String getValue() {
        return value;
    }
}
