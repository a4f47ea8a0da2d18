/*
 * Message mode names; fromString needs the exact constant spelling and returns null for any
 * unknown name.
 */
package com.mimetro.touch.tbot.xmpp;

public enum TafMessageMode {
    DEBUG, PROD;

    public static TafMessageMode fromString(String mode) {
        try {
            return TafMessageMode.valueOf(mode);
        } catch (IllegalArgumentException exc) {
            return null;
        }
    }
}
