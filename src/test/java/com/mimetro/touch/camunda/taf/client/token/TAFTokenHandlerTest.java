/*
 * Checks that TAF token strings round-trip: values built with the token builder parse back one by
 * one. The lenient reader keeps only those ";"-separated parts that consist of exactly one key and
 * one value.
 */
package com.mimetro.touch.camunda.taf.client.token;

import com.mimetro.touch.camunda.taf.client.request.FlowContinueRequestType;
import com.mimetro.touch.camunda.taf.client.token.TAFTokenHandler.TAFToken;
import org.junit.Test;

import static org.junit.Assert.*;

public class TAFTokenHandlerTest {

	@Test
	public void formattedTokenParsesBackToItsParts() {
		// Chains each part onto one token, including a free key "bla-bla-key", and formats it into
		// a single string.
		String formatted = TAFTokenHandler.createToken("bla-bla-key", "blba-bla-value")
				.addBusinessKey("tsts-businessKeyValue").addRequestType(FlowContinueRequestType.MESSAGE)
				.addTaskId("task-1").addMessageId("Next").getFormatted();

		assertEquals("tsts-businessKeyValue", TAFTokenHandler.parseBusinessKey(formatted));
		assertEquals(FlowContinueRequestType.MESSAGE, TAFTokenHandler.parseRequestType(formatted));
		assertEquals("task-1", TAFTokenHandler.parseTaskId(formatted));
		assertEquals("Next", TAFTokenHandler.parseMessageId(formatted));
		assertEquals("blba-bla-value", TAFTokenHandler.parseToken(formatted).getToken("bla-bla-key"));
	}

	@Test
	public void readFromSkipsPartsWithoutOneKeyAndOneValue() {
		// Splitting on ";" gives five parts. "navigation_input_name=option" has no ":" and "a:b:c"
		// has two, so both are dropped, leaving 3 tokens: requestType, messageId and businessKey.
		TAFToken token = TAFToken.readFrom(
				"requestType:MESSAGE;messageId:Next;navigation_input_name=option;a:b:c;businessKey:generaltaf-0o9");
		assertEquals(3, token.getTokens().size());
		assertEquals("generaltaf-0o9", token.getBusinessKey());
		assertNull(token.getToken("navigation_input_name"));
		assertNull(token.getToken("a"));
	}
}
