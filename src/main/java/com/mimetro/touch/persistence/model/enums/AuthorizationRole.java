/*
 * Enumerates five authorization roles; each constant's ordinal follows its declaration order.
 */
package com.mimetro.touch.persistence.model.enums;

public enum AuthorizationRole {

    SUPERADMIN,

    ADMIN,

    USER,

    AGENT,

    JENKINS,

}
