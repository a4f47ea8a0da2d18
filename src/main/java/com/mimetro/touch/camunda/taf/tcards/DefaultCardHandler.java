/*
 * Fallback handler. It sets the business key, raw body and message or task id the same way as the
 * other card handlers, then copies each top-level field of an object body into the request
 * variables.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class DefaultCardHandler implements TCardHandler {

	public static final String TCARD_KEY = "<default-card>";
	
	@Override
	public String getHandlerKey() {
		return DefaultCardHandler.TCARD_KEY;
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
		
		// A non-object body adds no fields, and field values stay JsonNode. A body field named
		// ctx_tsubmit_body replaces the stored body, because it is put later.
		if (tCardBody.isObject()) {
			Iterator<Map.Entry<String, JsonNode>> fields = tCardBody.fields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				request.getVariables().put(field.getKey(), field.getValue());
			}
		}
	
	}
	
}
