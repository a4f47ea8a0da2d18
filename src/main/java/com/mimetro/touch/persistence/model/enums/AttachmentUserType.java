/*
 * Kinds of user an attachment can belong to: agent or client.
 */
package com.mimetro.touch.persistence.model.enums;

public enum AttachmentUserType {
    AGENT,
    CLIENT
}
