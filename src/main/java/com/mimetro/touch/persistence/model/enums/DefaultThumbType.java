/*
 * Enum with a single constant, DEFAULT, naming the default thumbnail type.
 */
package com.mimetro.touch.persistence.model.enums;

public enum DefaultThumbType {
    DEFAULT
}
