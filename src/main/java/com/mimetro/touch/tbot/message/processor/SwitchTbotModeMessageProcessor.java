/*
 * Handles chat commands of the form "/mode:<name>" that switch the bot between modes. canProcess
 * accepts a body only if it is non-empty and fully matches the command pattern. process reads the
 * body again, flags the body element as ignored, and resolves the mode name. It then stores the
 * mode and starts that mode's flow, or posts a room message when the name is unknown. Errors in
 * process are logged and swallowed.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.mimetro.touch.tbot.xmpp.TbotMode;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class SwitchTbotModeMessageProcessor implements MessageProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(SwitchTbotModeMessageProcessor.class);

    /**
     * The pattern is anchored at both ends, so "/mode:TAF" yields the group "TAF", while "/mode:"
     * alone fails because .+ needs at least one character; without DOTALL a multi-line body never
     * matches.
     */
    private final Pattern matchResponsePattern = Pattern.compile("^/mode:(?<mode>.+)$");

    private String processorId;

    @Override
    public boolean canProcess(MessageContext messageContext) {
        try {
            String body = messageContext.getMessage().getBody();
            // A null or empty body is rejected before it reaches the matcher.
            if (Strings.isNullOrEmpty(body)) {
                return false;
            }
            return matchResponsePattern.matcher(body).matches();
        }
        catch (XMLException e) {
            LOG.error("Failed to match user message", e);
            return false;
        }
    }

    @Override
    public void process(MessageContext messageContext, TBotContext context) {
        try {
            LOG.debug("Changing tbot mode");
            Message clientMessage = messageContext.getMessage();
            // Mark the message body as ignored
            Element body = clientMessage.getFirstChild("body");
            // The flag is set before the command is parsed, so even an unknown or malformed mode
            // leaves the body marked with ignore="true".
            XmppUtils.setElementAttribute(body, "ignore", "true");

            String command = clientMessage.getBody();
            Matcher matcher = matchResponsePattern.matcher(command);
            // The match is repeated here because process gets the raw message and does not rely on
            // canProcess having run.
            if (matcher.matches()) {
                String mode = matcher.group("mode");
                LOG.info("Switching tbot to mode {}", mode);
                TbotMode tbotMode = TbotMode.fromString(mode);
                // A null result is treated as an unrecognised name and leads to the room reply
                // below.
                if (tbotMode != null) {
                    TbotClient tbotClient = context.getTbotClient();
                    // The mode is stored first; any mode other than TIE or TAF is only stored and
                    // starts no flow.
                    context.getTbotClient().setTbotMode(tbotMode);
                    if (tbotMode == TbotMode.TIE) {
                        tbotClient.startConversationTie();
                    } else if (tbotMode == TbotMode.TAF) {
                        // By default start with main TAF flow
                        tbotClient.startTAFFlowSafe("main");
                    }
                } else {
                    LOG.info("Unknown tbot mode. Ignoring switch command.");
                    TbotClient tbotClient = context.getTbotClient();
                    // The reply repeats the rejected name and goes to the bot client's room JID.
                    Message message = XmppStanzas.createMucMessage(
                            "Unknown tbot mode " + mode + ". Only CS, TAF and TIE are supported", tbotClient.getRoomJid());
                    context.getXmppClient().sendRoomMessage(tbotClient.getRoomJid(), message);
                }
            }
        }
        catch (Exception e) {
            LOG.error("Failed to switch tbot mode", e);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String id) {
        this.processorId = id;
    }
}
