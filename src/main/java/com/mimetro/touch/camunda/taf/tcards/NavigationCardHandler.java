/*
 * Handles a navigation card. After the shared business key, body and id setup, it stores the whole
 * submitted body under a variable whose name comes from the token.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigationCardHandler implements TCardHandler {

	public static final String TCARD_KEY = "navigation-card";
	
	public static final String NAVIGATION_INPUT_FIELD_NAME_KEY = "navigation_input_name";	
	
	private static final Logger log = LoggerFactory.getLogger(NavigationCardHandler.class);

	@Override
	public String getHandlerKey() {
		return NavigationCardHandler.TCARD_KEY;
	}

	@Override
    public void handleSubmit(JsonNode tCardBody, FlowContinueRequest request, TAFToken token) throws IOException {
		
		request.setBusinessKey(token.getBusinessKey());
		request.getVariables().put(CTX_TSUBMIT_BODY, tCardBody);
		switch (request.getType()) {
            case MESSAGE:
                request.setMessageId(token.getMessageId());
                break;
            case TASK:
                request.setTaskId(token.getTaskId());
                break;
            default:
                request.setRawMessage(tCardBody.asText());
                break;
        }
		
		// The name is the token's navigation_input_name entry, so the token
		// "navigation_input_name:option;" stores the body as variable option. Without that entry,
		// getToken returns null, and null is used as the name.
		request.getVariables().put(token.getToken(NAVIGATION_INPUT_FIELD_NAME_KEY), tCardBody);
	
	}
	
}
