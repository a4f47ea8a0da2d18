/*
 * Role given to an account when it is added to a roster.
 */
package com.mimetro.touch.persistence.xmpp.model;

public enum XmppRole {
    AGENT,
    ADMIN
}
