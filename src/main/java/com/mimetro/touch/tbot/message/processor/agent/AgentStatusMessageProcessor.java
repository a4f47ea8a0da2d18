/*
 * Handles incoming agent-status messages: canProcess accepts a message element with a data child
 * whose type attribute is agent-status, and process turns each data child's text into an
 * AgentStatus and stores it on the bot client under the sender's resource as the agent nickname.
 * Errors are only logged.
 */
package com.mimetro.touch.tbot.message.processor.agent;

import com.mimetro.touch.tbot.AgentStatus;
import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Process agent status messages
 * No need to reply to this message
 */
public class AgentStatusMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Null until setProcessorId is called.
     */
    private String processorId;

    private static final Criteria CRITERIA_AGENT_STATUS =
            ElementCriteria.name("message").add(ElementCriteria.name("data", new String[]{"type"},
                    new String[]{"agent-status"}));

    @Override
    public boolean canProcess(MessageContext messageContext) {
        try {
            // If reading the element fails, this returns false so the message is not handled here.
            return CRITERIA_AGENT_STATUS.match(messageContext.getMessage().getWrappedElement());
        } catch (XMLException e) {
            log.error(e.getMessage());
            return false;
        }
    }

    @Override
    public void process(MessageContext messageContext, TBotContext context) {
        try {
            String agentNickname = messageContext.getMessage().getFrom().getResource();
            // Takes every data child, whatever its type attribute.
            List<Element> datas = messageContext.getMessage().getChildren("data");

            for (Element data : datas) {
                // valueOf needs the exact constant name; unknown or null text throws, and the
                // catch below then skips the remaining data elements.
                AgentStatus newAgentStatus = AgentStatus.valueOf(data.getValue());
                context.getTbotClient().setAgentStatus(agentNickname, newAgentStatus);
            }

        } catch (Exception e) {
            // Only the exception message is logged; nothing is rethrown.
            log.error(e.getMessage());
        }
        // Status updates need no reply.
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
