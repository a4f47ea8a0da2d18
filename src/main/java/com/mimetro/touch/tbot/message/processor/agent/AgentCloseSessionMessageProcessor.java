/*
 * Hands a conversation back to the bot when an agent closes the session. canProcess matches a
 * message whose "data" child has type "agent-close-session". process cancels pending offer tasks
 * and kicks the agents from the room named in the invitation. It then waits on the bot client's
 * lock for up to the configured number of seconds and sends the transferred-to-bot command.
 * Failures are logged by message only.
 */
package com.mimetro.touch.tbot.message.processor.agent;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.xmpp.TbotClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.XMLException;

public class AgentCloseSessionMessageProcessor implements MessageProcessor, MessageConstants {
	public static final String THE_AGENT_ENDED_THE_SESSION = "The Agent ended the session";

	private final Logger log = LoggerFactory.getLogger(getClass());

	private String processorId;

	/**
	 * Matches a message element that has a "data" child with the attribute
	 * type="agent-close-session".
	 */
	private static final Criteria CRITERIA_AGENT_CLOSE_SESSION = ElementCriteria.name("message")
			.add(ElementCriteria.name("data", new String[] { "type" },
					new String[] { "agent-close-session" }));

	@Override
	public boolean canProcess(MessageContext messageContext) {
		try {
			return CRITERIA_AGENT_CLOSE_SESSION.match(messageContext.getMessage().getWrappedElement());
		} catch (XMLException e) {
			log.error(e.getMessage());
		}
		return false;
	}

	@Override
	public void process(MessageContext messageContext, TBotContext context) {
		try {
			TbotChatInvitationMessage tbotChatInvitationMessage = context.getInvitationMessage();
			TbotClient tbotClient = context.getTbotClient();

			// Pending offers are cancelled before any agent is removed from the room.
			tbotClient.cancelPendingOfferTasks();

			tbotClient.kickAgents(context.getXmppClient()
					.getRoom(BareJID.bareJIDInstance(tbotChatInvitationMessage.getChatRoomJid())));
			// The result of the timed tryAcquire is not checked, so the command below is sent
			// whether or not the lock was obtained within the configured seconds.
			context.getTbotClient().lock.tryAcquire(
					context.getConfig().getAgentLeftWaitLockSes(),
					TimeUnit.SECONDS
			);

			context.getTbotClient().call(CommandFactory.createTransferredToBotCommand());
			log.info("Agent finished conversation and transferred conversation to the bot");
		} catch (Exception e) {
			// Only the exception message is logged, without its stack trace.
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

	/**
	 * Builds an AGENT_SESSION_TERMINATE event whose agentJid is resolved from the sender's
	 * nickname; any failure is logged as a warning and not rethrown.
	 */
	private void fireAgentSessionTerminateEvent(TbotClient tbotClient, MessageContext messageContext) {
		try {
			Map<String, String> customFields = new HashMap<>();
			customFields.put(
					"agentJid",
					tbotClient.getAgentJidFromNickName(messageContext.getNickname()));
			tbotClient.submitChatEvent(
					"AGENT_SESSION_TERMINATE",
					"AGENT",
					"CONVERSATION",
					"Agent ended chat session",
					customFields);
		} catch (Exception ex) {
			log.warn("Failed to fire agent session terminate event", ex);
		}
	}

}
