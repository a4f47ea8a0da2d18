/*
 * Turns a response containing the agents-busy-animation marker into a ProcessedResult that carries
 * a stanza from the bot's JID to its chat room. canProcess only tests for the marker. process
 * reads both addresses from the TbotClient in the context and returns the built Message rather
 * than sending it itself.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * This processor builds the xml stanza that displays the agents busy waiting
 * indicator in the chat room.
 */
public class AgentsBusyAnimationResponseProcessor implements ResponseProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The marker may appear anywhere in a multi-line response, e.g. "Please wait ${
     * agents-busy-animation $}".
     */
    private final Pattern matchResponsePattern = Pattern.compile(".*\\$\\{\\s*agents-busy-animation\\s*\\$\\}.*", Pattern.DOTALL);

    private String processorId;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        TbotClient tbotClient = context.getTbotClient();
        try {
            // The bot JID is held as a string and parsed with JID.jidInstance, while the room JID
            // is passed on as returned.
            Message agentsBusyAnimationStanza = XmppStanzas.createAgentsBusyAnimationStanza(
                JID.jidInstance(tbotClient.getJid()),
                tbotClient.getRoomJid()
            );
            log.debug("Sending stanza to show animation");
            return new ProcessedResult(agentsBusyAnimationStanza);
        } catch (JaxmppException e) {
            // A failure to build the stanza is logged and answered with the empty result instead
            // of being thrown to the caller.
            log.error("Failed to send agents busy animation stanza", e);
            return ProcessedResult.EMPTY;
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
