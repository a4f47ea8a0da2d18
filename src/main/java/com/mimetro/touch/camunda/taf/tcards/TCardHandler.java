/*
 * Contract for handlers that copy a submitted card body and its token into a flow-continue
 * request; each handler is registered under the key getHandlerKey returns.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public interface TCardHandler {
	
	/**
	 * Variable name the handlers use to store the untouched submitted body in the request.
	 */
	public static final String CTX_TSUBMIT_BODY = "ctx_tsubmit_body";
	
	public String getHandlerKey();
	
	public void handleSubmit(JsonNode tCardBody, FlowContinueRequest request, TAFToken token) throws IOException;

}
