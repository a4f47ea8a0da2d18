package com.mimetro.touch.demo.api;

/**
 * JIDs of all tenants, as the Touch API returns them. No member is read by the callers.
 */
public class JidListResponse {
}
