package com.mimetro.touch.persistence.model.enums;

/**
 * State of a tenant; stored by name.
 */
public enum TenantState {
    ACTIVE
}
