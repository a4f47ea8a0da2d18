package com.mimetro.touch.model;

public enum AgentOfferStatus {
    /**
     * getStatus returns the lowercase value, which differs from name().
     */
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    REVOKED("revoked"),
    OCCUPIED("occupied");

    private String status;

    AgentOfferStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
