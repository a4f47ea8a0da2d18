/*
 * Treats any message body containing "/end" as a signal to end the agent flow. When such a body
 * matches, the processor submits an open-current-conversation event built from the agent's
 * readiness flag. Errors are logged by message only.
 */
package com.mimetro.touch.tbot.message.processor.agent;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.XMLException;

public class AgentEndFlowMessageProcessor implements MessageProcessor, MessageConstants {

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * DOTALL lets .* span line breaks, so "ok\nplease /end" matches, and so does any word that
	 * merely contains "/end", such as "/endless".
	 */
	final private Pattern matchResponsePattern = Pattern.compile("^.*\\/end.*$"
			, Pattern.DOTALL);

	private String processorId;

	@Override
	public boolean canProcess(MessageContext messageContext) {
		try {
			String msg = messageContext.getMessage().getBody();
			if (Strings.isNullOrEmpty(msg)) {
				return false;
			}
			Matcher matcher = matchResponsePattern.matcher(msg);
			return matcher.matches();
		} catch (XMLException e) {
			log.error(e.getMessage());
		}
		return false;
	}

	@Override
	public void process(MessageContext messageContext, TBotContext context) {
		try {
			// The current result of isAgentReady4Answer is passed as the first argument, and the
			// second is always false.
			context.getTbotClient().submitOpenCurrentConversationEvent(
					context.getTbotClient().isAgentReady4Answer(),
					false);
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}

	@Override
	public void setProcessorId(String processorId) {
		this.processorId = processorId;
	}
}
