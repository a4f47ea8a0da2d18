/*
 * The two response kinds a TAF response can carry: TCARD or TEXT.
 */
package com.mimetro.touch.persistence.model.enums;

public enum TafResponseType {
    TCARD, TEXT
}
