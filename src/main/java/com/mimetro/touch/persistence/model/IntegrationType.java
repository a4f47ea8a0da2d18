/*
 * Kinds of integration; IntegrationEntity stores the constant's name.
 */
package com.mimetro.touch.persistence.model;

public enum IntegrationType {
    TALEND,
    SOAP,
    REST
}
