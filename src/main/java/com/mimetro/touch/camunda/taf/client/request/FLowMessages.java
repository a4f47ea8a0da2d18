package com.mimetro.touch.camunda.taf.client.request;

/**
 * List of well known standard messages passed to the Flow.
 * 
 * 
 */
public interface FLowMessages {

	/**
	 * Follows the same "ctx_" key convention as the TAFClient context constants.
	 */
	static final String CONTEXT_RAW_MESSAGE = "ctx_raw_message";

	/**
	 * Message names passed to the flow.
	 */
	static final String RAW_MESSAGE_NAME = "Raw";

	static final String AGENT_LEFT_MESSAGE_NAME = "AgentLeft";

	static final String AGENT_ACTIVITY_MESSAGE_NAME = "AgentActivity";

	static final String BEYOND_WORKING_HOURS_MESSAGE_NAME = "BeyondWorkingHours";

	static final String AGENT_JOINED_MESSAGE_NAME = "AgentJoined";

}
