/*
 * Cancels the pending agent invitation whose offer id an earlier invite stored on the TbotClient,
 * and sends the cancel over XMPP to the roster JID from the invitation message. When no id is
 * stored it only logs and returns. Any other failure, including a rejected cancel, reaches the
 * caller as a TafCommandProcessorException.
 */
package com.mimetro.touch.tbot.taf.command.processor;

import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.TafCommandProcessorException;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;

public class CancelAgentInvitationCommandProcessor implements TafCommandProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final CommandType type = CommandType.CANCEL_AGENT_INVITATION;

    @Override
    public void process(JsonNode data, TBotContext context) {
        try {
            TbotClient tbot = context.getTbotClient();
            String offerId = tbot.getAgentOfferId();
            // A null id means no invite was made or its id was never recorded, so there is no
            // offer to cancel and this is not treated as an error.
            if (offerId == null) {
                log.info("Nothing to cancel as offerId is empty");
                return;
            }
            log.debug("Canceling agent invitation offer with id {}...", offerId);
            XmppClient xmppClient = context.getXmppClient();
            String rosterJid = context.getInvitationMessage().getRosterJid();
            String result = xmppClient.cancelAgentOffer(BareJID.bareJIDInstance(rosterJid), offerId);
            // parseBoolean is true only for "true" in any letter case, so a null or any other
            // reply counts as not canceled.
            boolean canceled = Boolean.parseBoolean(result);
            if(!canceled) {
                throw new TafCommandProcessorException("Unable to cancel agent invitation");
            }
            log.debug("Successfully cancelled agent invitation");
        } catch (Exception e) {
            throw new TafCommandProcessorException("Unable to cancel agent invitation", e);
        }
    }

    @Override
    public CommandType getCommandType() {
        return type;
    }
}
