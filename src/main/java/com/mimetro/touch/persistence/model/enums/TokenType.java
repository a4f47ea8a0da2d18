/*
 * Enumerates exactly two token kinds, with ordinals zero and one in declaration order.
 */
package com.mimetro.touch.persistence.model.enums;

public enum TokenType {

    DEVICE,

    OAUTH;
}
