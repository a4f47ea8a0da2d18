/*
 * Handles messages carrying a data child whose type attribute marks user metadata. canProcess
 * matches the wrapped XML element against a static criteria. process parses each data child's text
 * as JSON and, when it has the top-level user-meta key, stores it on the TBot client and sends it.
 * Any failure is logged, not rethrown.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.MessageUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

public class MetaDataMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());
    private String processorId;

    /**
     * Matches a message element with a data child whose type attribute equals ATTR_TYPE_USER_META.
     */
    private static final Criteria CRITERIA_USER_META = ElementCriteria.name("message")
        .add(ElementCriteria.name("data", new String[] {MessageConstants.TYPE_ATTR_NAME},
            new String[] {ATTR_TYPE_USER_META}));

    @Override
    public boolean canProcess(MessageContext messageContext) {

        try {
            return CRITERIA_USER_META.match(messageContext.getMessage().getWrappedElement());
        } catch (XMLException e) {
            log.error(e.getMessage());
        }
        return false;
    }

    @Override
    public void process(MessageContext messageContext, TBotContext context) {

        log.info("Going to send user metadata to CS...");

        try {
            List<Element> datas =  messageContext.getMessage().getChildren(ELEMENT_DATA);
            for (Element data : datas)
            {
                String modifiedCdata = data.getValue();
                // Data children with null or empty text are skipped rather than parsed.
                if (!Strings.isNullOrEmpty(modifiedCdata)) {
                    String userMetaData = MessageUtils.clearCDATAAttribute(MessageUtils.correctXML(modifiedCdata));
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(userMetaData);
                    JsonNode userMetaNode = root.path(ATTR_TYPE_USER_META);
                    // path() returns a missing node instead of null, so a payload without the
                    // top-level key throws here. Because the catch sits outside the loop, this
                    // skips the update for this child and for any later ones.
                    if (userMetaNode.isMissingNode())
                        throw new Exception("Incorrect message format. ");

                    // The whole JSON string, not just the inner node, goes to the client, and the
                    // update happens before the send.
                    context.getTbotClient().updateUserMeta(userMetaData);
                    context.getTbotClient().sendUserMeta();
                }
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed.
            log.error(e.getMessage());
        }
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
