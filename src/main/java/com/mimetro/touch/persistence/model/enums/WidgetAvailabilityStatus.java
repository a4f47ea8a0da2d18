/*
 * Availability level of a widget: either available or limited.
 */
package com.mimetro.touch.persistence.model.enums;

public enum WidgetAvailabilityStatus {
    AVAILABLE, LIMITED
}
