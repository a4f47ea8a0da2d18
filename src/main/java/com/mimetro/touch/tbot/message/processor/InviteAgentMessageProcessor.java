/*
 * Sends a chat message whose body contains "/agent" to a step that wakes a suspended agent.
 * canProcess tests the body against a regex, and process asks the TBot client to wake the first
 * suspended agent without reading the message. The processor id is only stored and returned.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.google.common.base.Strings;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.xml.XMLException;

public class InviteAgentMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * DOTALL lets .* cross line breaks, so "hi\n/agent please" matches; matches() needs the whole
     * body, hence the leading and trailing .*.
     */
    private final Pattern matchResponsePattern = Pattern.compile("^.*/agent.*$", Pattern.DOTALL);
    private String processorId;

    @Override
    public boolean canProcess(MessageContext messageContext) {
        try {
            String msg = messageContext.getMessage().getBody();
            if (Strings.isNullOrEmpty(msg))
                return false;

            return matchResponsePattern.matcher(msg).matches();
        } catch (XMLException e) {
            log.error(e.getMessage());
        }
        return false;
    }

    /**
     * Wakes the first suspended agent; no reply or command is produced.
     */
    @Override
    public void process(MessageContext messageContext, TBotContext context) {

        context.getTbotClient().wakeUpFirstSuspendedAgent();
    }

    @Override
    public String getProcessorId() {
        return this.processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId = processorId;
    }
}
