/*
 * Records a touch card sent by an agent as a chat event. canProcess defers detection to
 * TouchCardMessage.isTCard. process resolves the agent JID from the sender's nickname and reads
 * the card name. It then submits an AGENT_TCARD_MESSAGE event carrying both values as custom
 * fields.
 */
package com.mimetro.touch.tbot.message.processor.agent;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.TouchCardMessage;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.xmpp.TbotClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.XMLException;

public class AgentTouchCardSendMessageProcessor implements MessageProcessor {
	private final Logger log = LoggerFactory.getLogger(getClass());

	private String processorId;

	@Override
	public boolean canProcess(MessageContext messageContext) {
		try {
			return TouchCardMessage.isTCard(messageContext.getMessage());
		} catch (XMLException e) {
			// On XMLException the processor declines the message and logs a warning.
			log.warn("Failed to call canProcess. Processor will be skipped.", e);
		}

		return false;
	}

	@Override
	public void process(MessageContext messageContext, TBotContext context) {
		try {
			TouchCardMessage tCardMessage =
					TouchCardMessage.castFromMessage(messageContext.getMessage());
			TbotClient tbotClient = context.getTbotClient();
			String tCardName = tCardMessage.getTCardName();
			// The JID comes from the nickname in the message context, not from the card itself.
			String agentJid = tbotClient.getAgentJidFromNickName(messageContext.getNickname());

			Map<String, String> customFields = new HashMap<>();
			customFields.put("agentJid", agentJid);
			customFields.put("tcardName", tCardName);

			tbotClient.submitChatEvent(
					"AGENT_TCARD_MESSAGE",
					"AGENT",
					"MESSAGE",
					"Agent sent touch card",
					customFields);
		} catch (XMLException e) {
			log.error("Failed to process agent touch card message", e);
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
