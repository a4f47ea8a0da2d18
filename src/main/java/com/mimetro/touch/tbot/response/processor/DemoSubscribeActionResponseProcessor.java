/*
 * Handles bot responses that start with a tag naming this processor's id, a user and a plan. It
 * sends a demo subscription request for that user and plan, then returns the text after the tag as
 * a message to the chat room. Any failure, including a response that does not match, is rethrown
 * as ResponseProcessorException.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.demo.api.DemoSubscriptionRequest;
import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tigase.jaxmpp.core.client.BareJID;

public class DemoSubscribeActionResponseProcessor implements ResponseProcessor {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private String processorId;
	private Pattern matchResponsePattern;

	@Autowired
	private TouchApiClient apiClient;

	@Override
	public boolean canProcess(String response) {
		return matchResponsePattern.matcher(response).matches();
	}

	@Override
	public ProcessedResult process(String response, TBotContext context) {
		try {
			Matcher matcher = matchResponsePattern.matcher(response);
			if (!matcher.matches()) {
				throw new ResponseProcessorException("Malformed input " + response);
			}
			// With id "sub", "[response_processor_id=sub usr - alice plan - gold] Done" gives user
			// "alice", plan "gold" and body " Done", with the leading space kept.
			String plan = matcher.group("plan").trim();
			log.debug("Extracted plan is {}", plan);
			String user = matcher.group("user").trim();
			log.debug("User is {}", user);

			// Extracting response body
			String body = response.substring(response.indexOf(']') + 1);

			DemoSubscriptionRequest subscriptionRequest = new DemoSubscriptionRequest(user, plan);
			// The request is sent before the reply is built, so if it fails no message is
			// produced.
			apiClient.sendDemoSubscriptionRequest(subscriptionRequest);

			return new ProcessedResult(
					XmppStanzas.createMucMessage(body, BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid())));
		} catch (Exception ex) {
			throw new ResponseProcessorException("Failed to post process message", ex);
		}
	}

	@Override
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
		// The id is inserted into the pattern as regex text. The .+ after ] requires at least one
		// character of body, so setProcessorId must run before canProcess.
		this.matchResponsePattern = Pattern
				.compile(String.format("^\\s*\\[\\s*response_processor_id\\s*=\\s*%s\\s*usr\\s*-\\s*(?<user>.+)\\s*plan\\s*-\\s*(?<plan>[^\\]]+)\\s*\\].+", processorId),
						Pattern.DOTALL);
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}
}
