/*
 * Offer lifecycle states; the full Offer constructor starts at CREATED.
 */
package com.mimetro.touch.model;

public enum OfferState {
    CREATED,
    PENDING,
    PROCESSED,
    CANCELED;
}
