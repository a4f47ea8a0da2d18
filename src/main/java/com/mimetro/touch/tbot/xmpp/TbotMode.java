/*
 * Bot mode names; fromString matches the exact, case-sensitive constant name and gives null when
 * none match.
 */
package com.mimetro.touch.tbot.xmpp;

public enum TbotMode {
    @Deprecated CS, TAF, @Deprecated TIE;

    public static TbotMode fromString(String mode) {
        try {
            return TbotMode.valueOf(mode);
        } catch (IllegalArgumentException exc) {
            return null;
        }
    }
}
