package com.mimetro.touch.cs.client;

/**
 * Constants for the CS client property file
 */
public interface CsClientConstants {

    String DEFAULT_CS_PROPERTY_FILE_NAME = "cs-client.properties";

    /**
     * These are the keys buildFromFile reads, and only host must be present and non-empty.
     */
    String CS_HOST          = "host";
    String CS_PORT          = "port";
    String CONNECT_TIMEOUT  = "connectTimeout";
}
