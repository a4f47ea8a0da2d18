package com.mimetro.touch.camunda.taf.client.response;

/**
 * List of possible types of {@link FlowResponseMessage} messages that can be processed.
 *
 */
public enum FlowResponseMessageType {

    /**
     * Generic message sent in backchannel
     */
    PLAIN,

    /**
     * Touch card.
     */
    TCARD,

    /**
     * Command that agent should understand
     */
    COMMAND,

    /**
     * Error message - not agent specific
     */
    ERROR,

    /**
     * event message
     */
    EVENT,

    /**
     * This type is used for debug and information messages, structured in any possible format.
     */
    DEBUG

}
