package com.mimetro.touch.camunda.taf.client.response;

/**
 * List of possible command types that can be sent to the agent.
 * 
 *
 */
public enum CommandType {

    /**
     * ToucH Button
     */
    TBUTTON,

    INVITE_AGENT,
    
    CANCEL_AGENT_INVITATION,
    
    KICK_AGENT;

}
