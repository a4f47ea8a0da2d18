/*
 * Lists four device types; its JENKINS constant is distinct from AuthorizationRole.JENKINS.
 */
package com.mimetro.touch.persistence.model.enums;

public enum DeviceType {

    IOS,

    ANDROID,

    WEB,

    JENKINS
}
