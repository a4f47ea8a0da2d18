package com.mimetro.touch.camunda.taf.client;

import com.mimetro.touch.camunda.taf.client.request.FlowPullRequest;
import com.mimetro.touch.camunda.taf.client.response.FlowResponse;

import java.io.IOException;

/**
 * {@link TAFPullClient} over HTTP: POST {baseUrl}/flow/pull with the request as JSON. The engine
 * holds the call up to waitMilliseconds and answers at most maxMessages pending messages of the
 * business key's flow, as {"messages":[...]} (possibly empty).
 * 
 */
public class HttpTAFPullClient extends AbstractHttpTAFClient implements TAFPullClient {

	public static final String PULL_PATH = "/flow/pull";

	public HttpTAFPullClient(String baseUrl) {
		super(baseUrl);
	}

	@Override
	public FlowResponse pullProcess(FlowPullRequest request) throws TAFEngineException, IOException {
		return post(PULL_PATH, request);
	}

}
