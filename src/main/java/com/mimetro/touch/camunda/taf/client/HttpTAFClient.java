/*
 * Binds the two flow operations to fixed paths and passes each request to the inherited post, so
 * both share its JSON mapping, base URL handling and error handling.
 */
package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.request.FlowStartRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;

import java.io.IOException;

/**
 * {@link TAFClient} over HTTP: POST {baseUrl}/flow/start and POST {baseUrl}/flow/continue, each
 * with the request as JSON, answered by {"messages":[...]}.
 * 
 */
public class HttpTAFClient extends AbstractHttpTAFClient implements TAFClient {

	public static final String START_PATH = "/flow/start";

	public static final String CONTINUE_PATH = "/flow/continue";

	public HttpTAFClient(String baseUrl) {
		super(baseUrl);
	}

	@Override
	public FlowResponse startProcess(FlowStartRequest request) throws TAFEngineException, IOException {
		return post(START_PATH, request);
	}

	@Override
	public FlowResponse continueProcess(FlowContinueRequest request) throws TAFEngineException, IOException {
		return post(CONTINUE_PATH, request);
	}

}
