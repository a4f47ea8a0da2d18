/*
 * Contract for transfer reasons: each exposes an id and reason text.
 */
package com.mimetro.touch.persistence.model;

public abstract class AbstractTransferReason {
    public abstract String getId();
    public abstract String getTransferReason();
}
