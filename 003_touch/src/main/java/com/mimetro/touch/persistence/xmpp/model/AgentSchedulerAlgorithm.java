package com.mimetro.touch.persistence.xmpp.model;

/** Algorithm used for scheduling chat requests to be handled by agents of a roster */
public enum AgentSchedulerAlgorithm {

    /**
     * Chat request is routed to any agent that is connected
     */
    RANDOM,

    /**
     * Chat request is routed to a connected agent in the same way as every other connected agent
     */
    ROUND_ROBIN
}
