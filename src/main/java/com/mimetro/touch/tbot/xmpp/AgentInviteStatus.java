/*
 * Maps the two agent invite status strings to enum constants.
 */
package com.mimetro.touch.tbot.xmpp;

public enum AgentInviteStatus {

    SUCCESS("success"),
    NO_AGENTS_AVAILABLE("no_agents_available");

    private String status;

    AgentInviteStatus(String status) {
        this.status = status;
    }

    /**
     * Matching is exact and case-sensitive; null or any other string throws
     * IllegalArgumentException instead of returning null.
     */
    public static AgentInviteStatus fromString(String status) {
        if (SUCCESS.status.equals(status)) {
            return SUCCESS;
        }
        else if (NO_AGENTS_AVAILABLE.status.equals(status)) {
            return NO_AGENTS_AVAILABLE;
        }
        throw new IllegalArgumentException("Unknown status " + status);
    }
}
