/*
 * Handles message stanzas that carry an agent-status data child. canProcess matches the wrapped
 * element against a static criteria and treats an XML read failure as no match. process reads each
 * data child's text as an AgentStatus constant name and sets it on the context's TbotClient,
 * logging any failure, and always returns null.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.AgentStatus;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * The type Agent status message processor.
 */
public class AgentStatusMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());
    // Processor id
    private String processorId;

    /**
     * Matches a message element with a data child whose type attribute is agent-status.
     */
    private static final Criteria CRITERIA_AGENT_STATUS = ElementCriteria.name("message")
            .add(ElementCriteria.name("data", new String[]{"type"}, new String[]{"agent-status"}));

    @Override
    public boolean canProcess(Message message) {
        try {
            return CRITERIA_AGENT_STATUS.match(message.getWrappedElement());
        } catch (XMLException e) {
            log.error(e.getMessage());
            return false;
        }
    }

    @Override
    public Message process(Message message, TBotContext context) {
        try {
            List<Element> datas = message.getChildren("data");
            // Every data child is applied in order, whatever its type, so the last valid one wins.
            // An unknown or missing name makes valueOf throw, which ends the loop with earlier
            // values already applied.
            for (Element data : datas) {                
                log.info("Going to change agent status to " + data.getValue() + " ...");
                AgentStatus newAgentStatus = AgentStatus.valueOf(data.getValue());
                context.getTbotClient().setAgentStatus(newAgentStatus);                
            }
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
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
