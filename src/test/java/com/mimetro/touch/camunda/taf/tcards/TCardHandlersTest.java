/*
 * Builds continue requests the way a submitted card is handled. The token string is parsed first,
 * and the request is created with the token's request type. The card name picks a handler, which
 * copies the ids and the card body's values into the request. The second test shows that an
 * unknown card name still yields a handler.
 */
package com.mimetro.touch.camunda.taf.tcards;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequest;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Continue requests built from a submitted card and the TAF token it carried. */
public class TCardHandlersTest {

	/**
	 * One mapper per test instance turns each body string into the JsonNode the handlers take.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	private FlowContinueRequest submit(String cardName, String body, String formattedToken) throws Exception {
		TAFToken token = TAFTokenHandler.parseToken(formattedToken);
		FlowContinueRequest request = new FlowContinueRequest(token.getRequestType());
		TCardHandlerFactory.suggestHandler(cardName).handleSubmit(mapper.readTree(body), request, token);
		return request;
	}

	@Test
	public void taskTokenCompletesTheTaskWithTheInputCardValues() throws Exception {
		FlowContinueRequest request = submit("input-card", "{\"inputdata\":[{\"name\":\"email\",\"value\":\"a@b.example\"}]}",
				"requestType:TASK;taskId:ask-1;businessKey:bk-1;");

		assertEquals("bk-1", request.getBusinessKey());
		assertEquals("ask-1", request.getTaskId());
		assertNull(request.getMessageId());
		assertEquals("a@b.example", ((JsonNode) request.getVariables().get("email")).asText());
	}

	@Test
	public void unknownCardFallsBackToCopyingTheBodyFields() throws Exception {
		// "no-such-card" gets a handler that copies top-level fields as they are, so "rating": 5
		// becomes variable "rating" holding a numeric node, with the message id taken from the
		// token.
		FlowContinueRequest request = submit("no-such-card", "{\"rating\":5}",
				"requestType:MESSAGE;messageId:Rated;businessKey:bk-2;");

		assertEquals("Rated", request.getMessageId());
		assertEquals(5, ((JsonNode) request.getVariables().get("rating")).asInt());
	}
}
