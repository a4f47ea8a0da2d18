package com.mimetro.touch.persistence.cassandra.model.enums;

/**
 * Stored and sent by name, e.g. "READ".
 */
public enum DeliveryStatus {
    SENT,
    DELIVERED,
    READ
}
