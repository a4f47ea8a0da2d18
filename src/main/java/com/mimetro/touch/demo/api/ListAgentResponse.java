package com.mimetro.touch.demo.api;

/**
 * The list of agents, as the Touch API returns it. No member is read by the callers.
 */
public class ListAgentResponse {
}
