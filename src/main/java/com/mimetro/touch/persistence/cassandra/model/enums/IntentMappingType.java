package com.mimetro.touch.persistence.cassandra.model.enums;

/**
 * What an intent mapping does; stored by name.
 */
public enum IntentMappingType {
    CAMUNDA,
    PLAIN_TEXT,
    TCARD,
    INVITE_AGENT
}
