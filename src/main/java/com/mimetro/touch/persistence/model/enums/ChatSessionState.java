package com.mimetro.touch.persistence.model.enums;

/**
 * State of a chat session; stored by name.
 */
public enum ChatSessionState {
    ACTIVE,
    TERMINATED
}
