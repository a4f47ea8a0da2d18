/*
 * Handles the cancel-offer marker by withdrawing the bot's pending agent invitation. process first
 * stops any scheduled offer tasks on the TbotClient. When an offer id is known, it then asks the
 * XmppClient to cancel that offer for the roster JID taken from the invitation message. A
 * confirmed cancellation yields a result holding a new Message. No offer id, a negative reply or
 * any exception yields the empty result. The pattern is compiled in setProcessorId, which must run
 * before canProcess.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class CancelOfferResponseProcessor implements ResponseProcessor {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private String processorId;

	private Pattern matchResponsePattern;

	@Override
	public boolean canProcess(final String response) {
		return matchResponsePattern.matcher(response).matches();
	}

	@Override
	public ProcessedResult process(final String response, final TBotContext context) {
	    try {
			final TbotClient tbot = context.getTbotClient();
			final String offerId = tbot.getAgentOfferId();

			log.info("Canceling agent invitation offer with id {}...", offerId);

			// This runs before the null check, so pending offer tasks are stopped even when no
			// offer id is recorded.
			tbot.cancelPendingOfferTasks();

			if (offerId == null) {
				log.info("Nothing to cancel as oferOd is empty");
				return ProcessedResult.EMPTY;
			}

			final XmppClient xmppClient = context.getXmppClient();
			final String rosterJid = context.getInvitationMessage().getRosterJid();
			context.getInvitationMessage().getChatRoomJid();

			String result = xmppClient.cancelAgentOffer(BareJID.bareJIDInstance(rosterJid), offerId);
			// parseBoolean returns true only for "true" in any letter case, so a null or any other
			// reply counts as not canceled.
			boolean canceled = Boolean.parseBoolean(result);

			if (canceled) {
				return new ProcessedResult(Message.createMessage());
			}
		} catch (Exception exception) {
			// Every exception, including one from parsing the roster JID, is logged and ends in
			// the empty result.
			log.error("Failed to cancel agent offer", exception);
		}
		return ProcessedResult.EMPTY;
	}

	@Override
	public String getProcessorId() {
		return processorId;
	}

	@Override
	public void setProcessorId(final String processorId) {
		this.processorId = processorId;
		matchResponsePattern = Pattern.compile(".*\\$\\{\\s*cancel-offer\\s*\\$\\}.*", Pattern.DOTALL);
	}
}
