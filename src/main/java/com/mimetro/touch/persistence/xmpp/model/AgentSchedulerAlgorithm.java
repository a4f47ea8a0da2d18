/*
 * Enumerates scheduler algorithms, each paired with a lowercase string code that get resolves
 * case-insensitively.
 */
package com.mimetro.touch.persistence.xmpp.model;

public enum AgentSchedulerAlgorithm {

    RANDOM("random"),
    ROUND_ROBIN("round_robin"),
    MULTICAST("multicast"),
    LESS_BUSY("less_busy");

    private String value;

    AgentSchedulerAlgorithm(String value) {
        this.value = value;
    }

    public static AgentSchedulerAlgorithm get(String value) {
        for (final AgentSchedulerAlgorithm algorithm : AgentSchedulerAlgorithm.values()) {
            if (algorithm.value.equalsIgnoreCase(value)) {
                return algorithm;
            }
        }
        // Unmatched or null input falls back to RANDOM, since equalsIgnoreCase(null) is false;
        // "Round_Robin" gives ROUND_ROBIN, but "fifo" gives RANDOM.
        return RANDOM;
    }

    public String getValue() {
        return value;
    }
}
