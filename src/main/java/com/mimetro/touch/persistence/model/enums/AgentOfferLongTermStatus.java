/*
 * Two states for a long-term agent offer, used to filter offer queries.
 */
package com.mimetro.touch.persistence.model.enums;

public enum AgentOfferLongTermStatus {
    ACTIVE,
    INACTIVE
}
