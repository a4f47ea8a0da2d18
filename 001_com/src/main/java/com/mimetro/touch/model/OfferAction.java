package com.mimetro.touch.model;

/**
 * Plain constants; name() gives the uppercase form.
 */
public enum OfferAction {
    ACCEPT,
    REJECT;
}
