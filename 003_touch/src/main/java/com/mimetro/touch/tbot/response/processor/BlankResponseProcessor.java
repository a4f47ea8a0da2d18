/*
 * Recognises responses that are empty or whitespace only and turns each into a blank message, so
 * such replies still yield a result.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;

import java.util.regex.Pattern;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * This processor processes empty responses.
 *
 */
public class BlankResponseProcessor implements ResponseProcessor {

	private String processorId;
	private Pattern matchResponsePattern;

	@Override
	public boolean canProcess(String response) {
		return matchResponsePattern.matcher(response).matches();
	}

	@Override
	public ProcessedResult process(String response, TBotContext context) {
		try {
			// ResponseProcessorException is rethrown unchanged, and any other failure is wrapped
			// in one.
			return new ProcessedResult(Message.createMessage());
		} catch (ResponseProcessorException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new ResponseProcessorException("Error when post processing response", ex);
		}
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}

	@Override
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
		// The pattern is set only here, so setProcessorId must run before canProcess. The pattern
		// does not use the id and matches "" or "  \n\t".
		this.matchResponsePattern = Pattern.compile("^\\s*$", Pattern.DOTALL);
	}
}
