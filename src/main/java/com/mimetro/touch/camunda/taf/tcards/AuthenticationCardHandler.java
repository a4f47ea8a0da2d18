/*
 * Fills a flow-continue request from a submitted authentication card. It takes the business key
 * from the token, stores the raw body under CTX_TSUBMIT_BODY, sets a message or task id by request
 * type, and adds the email and password fields as plain string variables.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class AuthenticationCardHandler implements TCardHandler {

	public static final String TCARD_KEY = "authentication-card";
	
	public static final String TKEY_TITLE = "title";
	public static final String TKEY_USERNAME = "email";
	public static final String TKEY_PASSWORD = "password";
	
	private static final Logger log = LoggerFactory.getLogger(AuthenticationCardHandler.class);

	@Override
	public String getHandlerKey() {
		return AuthenticationCardHandler.TCARD_KEY;
	}

	@Override
    public void handleSubmit(JsonNode tCardBody, FlowContinueRequest request, TAFToken token) throws IOException {
		
		request.setBusinessKey(token.getBusinessKey());
		request.getVariables().put(CTX_TSUBMIT_BODY, tCardBody);
		// The request type must already be set. MESSAGE and TASK take their id from the token; any
		// other type gets the body's text as the raw message.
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
		
		// If the body lacks email or password, get returns null and this line throws
		// NullPointerException.
		request.getVariables().put(TKEY_USERNAME, tCardBody.get(TKEY_USERNAME).asText());
		request.getVariables().put(TKEY_PASSWORD, tCardBody.get(TKEY_PASSWORD).asText());
	
	}
	
}
