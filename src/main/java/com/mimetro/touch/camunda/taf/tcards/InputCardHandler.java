/*
 * Handles an input card whose body holds an inputdata array of name/value objects. After the
 * shared business key, body and id setup, each pair becomes a request variable.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputCardHandler implements TCardHandler {

	public static final String TCARD_KEY = "input-card";
	
	public static final String TKEY_INPUTDATA = "inputdata";
	
	public static final String TKEY_PNAME = "name";
	public static final String TKEY_PVALUE = "value";
	
	private static final Logger log = LoggerFactory.getLogger(InputCardHandler.class);

	@Override
	public String getHandlerKey() {
		return InputCardHandler.TCARD_KEY;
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
		
		// A missing inputdata field throws NullPointerException, and a non-array one throws
		// ClassCastException.
		ArrayNode inputDataArr = (ArrayNode) tCardBody.get(TKEY_INPUTDATA);
		// Example: [{"name":"age","value":42}] sets variable age to the numeric node 42. An
		// element without name throws NullPointerException, and a repeated name keeps the last
		// value.
		for (int i = 0; i < inputDataArr.size(); i++)
			request.getVariables().put(inputDataArr.get(i).get(TKEY_PNAME).asText(), inputDataArr.get(i).get(TKEY_PVALUE));
	
	}
	
}
