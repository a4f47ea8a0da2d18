/*
 * Handles incoming XMPP messages that carry user metadata. canProcess matches a message with a
 * data child whose type is user-meta. process reads each data child's text as JSON, stores it
 * against the current chat session and replies to the client with a metadata command. process
 * returns null on every path, so its results leave only through the session update and the bot
 * reply.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.command.Command;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.MessageUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import joptsimple.internal.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * The type Meta data message processor.
 */
public class MetaDataMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());
    // Processor id
    private String processorId;

    /**
     * Matches a message element that has a data child whose type attribute equals user-meta.
     */
    private static final Criteria CRITERIA_USER_META = ElementCriteria.name("message")
            .add(ElementCriteria.name("data", new String[]{"type"}, new String[]{"user-meta"}));

    @Override
    public boolean canProcess(Message message) {
        try {
            return CRITERIA_USER_META.match(message.getWrappedElement());
        } catch (XMLException e) {
            // An XMLException while reading the wrapped element is logged and counts as no match.
            log.error(e.getMessage());
            return false;
        }
    }

    @Override
    public Message process(Message message, TBotContext context) {
        log.info("Going to send user metadata to CS...");
        try {
            // Every data child is read, not only those typed user-meta.
            List<Element> datas = message.getChildren("data");
            for (Element data : datas) {
                String modifiedCdata = data.getValue();
                if (!Strings.isNullOrEmpty(modifiedCdata)) {
                    String userMetaData = MessageUtils.clearCDATAAttribute(MessageUtils.correctXML(modifiedCdata));

                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode root = mapper.readTree(userMetaData);
                    // path gives a missing node rather than null when the key is absent, so a body
                    // such as {"name":"x"} fails the check below.
                    JsonNode userMetaNode = root.path("user-meta");

                    if (userMetaNode.isMissingNode()) {
                        throw new Exception("Incorrect message format. ");
                    }

                    // The whole JSON is stored for the session, while the command sent to the
                    // client carries only the user-meta node.
                    context.getChatSessionService().updateUserMetaData(context.getSessionId(), userMetaData);
                    Command command = CommandFactory.createMetaDataCommand(
                            MessageUtils.getJsonAsString4ChatScript(userMetaNode));
                    context.getBot().reply(context.getInvitationMessage().getClientId(), command.toString());
                }
            }
        } catch (Exception e) {
            // Because the try surrounds the whole loop, the first failure is logged and any later
            // data children are skipped.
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
