/*
 * Recognises control messages whose data child has type client-activated and marks the bot client
 * as activated. canProcess matches the wrapped XML element against a fixed criteria. process
 * leaves the message itself unused and only sets the flag on the TbotClient held by the context.
 */
package com.mimetro.touch.tbot.message.processor.client;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.processor.MessageProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.XMLException;

public class ClientActivatedMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private String processorId;

    /**
     * Matches a message element with a child named data whose type attribute equals
     * client-activated; other attributes and children do not affect the match.
     */
    private final static Criteria CRITERIA = ElementCriteria
        .name("message")
        .add(ElementCriteria.name("data", new String[]{"type"}, new String[]{"client-activated"}));

    @Override
    public boolean canProcess(final MessageContext messageContext) {
        try {
            // An XML error while reading the element is logged and treated as no match.
            return CRITERIA.match(messageContext.getMessage().getWrappedElement());
        } catch (XMLException e) {
            log.error(e.getMessage());
            return false;
        }
    }

    @Override
    public void process(final MessageContext messageContext, final TBotContext context) {
        // The flag is set to true rather than toggled, so repeated activation messages leave the
        // same state.
        context.getTbotClient().setClientActivated(true);
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
    }

}
