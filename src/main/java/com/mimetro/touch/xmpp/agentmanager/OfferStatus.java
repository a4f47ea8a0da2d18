package com.mimetro.touch.xmpp.agentmanager;

public enum OfferStatus {
    /**
     * getStatus returns the lowercase value, which differs from name().
     */
    ACCEPTED("accepted"),
    REJECTED("rejected"),
    REVOKED("revoked"),
    OCCUPIED("occupied");

    private String status;

    OfferStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Matches the lowercase status text sent by the agent manager; null or an unknown text gives
     * null.
     */
    public static OfferStatus fromString(String status) {
        for (OfferStatus offerStatus : values()) {
            if (offerStatus.status.equals(status)) {
                return offerStatus;
            }
        }
        return null;
    }
}
