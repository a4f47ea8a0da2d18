package com.mimetro.touch.demo.api;

/**
 * A Touch client's data, as the Touch API returns it. No member is read by the callers.
 */
public class TouchClientResponse {
}
