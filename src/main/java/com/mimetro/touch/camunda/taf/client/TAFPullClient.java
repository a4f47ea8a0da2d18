package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.request.FlowPullRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;

import java.io.IOException;

/**
 * This interface represents and extension of default TAF Client. The highlight
 * of this client is possibility to use for polling continuous messages from the
 * engine by the client. This is actually something as asynchronous pull request
 * to the TAF Engine.
 * 
 */
public interface TAFPullClient {

	/**
	 * Polls the engine for pending messages. The request sets how many to fetch and how long to
	 * wait.
	 */
	FlowResponse pullProcess(FlowPullRequest request)
			throws TAFEngineException, IOException;
}
