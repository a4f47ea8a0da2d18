/*
 * Whether an agent joined or left a chat, used to filter invite history.
 */
package com.mimetro.touch.persistence.model.enums;

public enum InvitationStatus {
    JOINED,
    LEFT
}
