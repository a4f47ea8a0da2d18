/*
 * Ends a conversation on the client's "/end" command and starts a fresh one in the same room.
 * canProcess accepts only non-empty bodies sent by the client and containing "/end". process then
 * terminates the current chat session and creates a new one with a random id for the same tenant,
 * client and room. It stores that id in the bot context, withdraws any agent offer, cancels
 * pending offer tasks, kicks agents from the room and finally sends the bot a reset command.
 * process does not check the message again, so canProcess must have accepted it first.
 */
package com.mimetro.touch.tbot.message.processor.client.command;

import com.mimetro.touch.component.kafka.messages.TbotChatInvitationMessage;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.utils.GeneratorUtils;
import com.google.common.base.Strings;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Check if incoming message contains end conversation command.
 */
public class EndClientCommandMessageProcessor implements MessageProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * DOTALL lets "." span line breaks, so "/end" anywhere in a multi-line body matches, e.g.
     * "thanks\n/end". With no word boundary, "/endless" matches too.
     */
    private final Pattern endCommandPattern = Pattern.compile("^.*/end.*$", Pattern.DOTALL);

    private String processorId;

    @Override
    public boolean canProcess(final MessageContext messageContext) {

        try {
            Message message = messageContext.getMessage();
            String msg = message.getBody();
            JID from = message.getFrom();
            // The sender's resource must equal the client id, so "/end" typed by an agent or by
            // the bot itself is not treated as a command.
            if (Strings.isNullOrEmpty(msg) || !messageContext.getClientId().equals(JID.jidInstance(from.toString()).getResource())) {
                return false;
            }

            return endCommandPattern.matcher(msg).matches();

        } catch (XMLException e) {
            log.error(e.getMessage());
            return false;
        }
    }

    @Override
    public void process(final MessageContext messageContext, final TBotContext tBotContext) {
        tBotContext.getChatSessionService().terminateChatSession(tBotContext.getSessionId());
        String generatedSessionId = GeneratorUtils.randomId();
        log.info("Creating new chat session with generated id {}", generatedSessionId);
        TbotChatInvitationMessage invitationMessage = tBotContext.getInvitationMessage();

        // Only the local part of the room JID is stored, e.g. "room7@conf" gives "room7".
        String chatRoom = BareJID.bareJIDInstance(invitationMessage.getChatRoomJid()).getLocalpart();

        tBotContext.getChatSessionService().createChatSession(
            generatedSessionId,
            invitationMessage.getTenantId(),
            invitationMessage.getClientId(),
            chatRoom,
            tBotContext.getXmppClient().getLoginJid().toString(),
            tBotContext.getTbotClient().getApp().name()
        );

        log.info("Set generated session id into bot context {}", generatedSessionId);
        // The new id is set only after the session exists, so later steps and processors use it
        // rather than the terminated one.
        tBotContext.setSessionId(generatedSessionId);
        final TbotClient tbotClient = tBotContext.getTbotClient();
        // An offer is withdrawn only when an offer id with non-blank text is held. Pending offer
        // tasks below are cancelled either way.
        if (StringUtils.hasText(tbotClient.getAgentOfferId())) {

            cancelOfferAgent(tBotContext);

        }

        tbotClient.cancelPendingOfferTasks();

        tbotClient.kickAgents(tBotContext.getXmppClient().getRoom(BareJID.bareJIDInstance(invitationMessage.getChatRoomJid())));

        // The reset is sent last, once the room has been cleared of agents.
        tbotClient.call(CommandFactory.createResetCommand());
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
    }


    /**
     * Withdraws the offer from the invitation's roster JID, using the offer id the tbot client
     * currently holds.
     */
    private void cancelOfferAgent(final TBotContext tBotContext) {

        final TbotClient tbot = tBotContext.getTbotClient();
        final XmppClient xmppClient = tBotContext.getXmppClient();
        String rosterJid = tBotContext.getInvitationMessage().getRosterJid();

        xmppClient.cancelAgentOffer(BareJID.bareJIDInstance(rosterJid), tbot.getAgentOfferId());
    }
}
