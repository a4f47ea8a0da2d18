/*
 * Handles a touch card form submission. It forwards the submitted data to a back-end call named by
 * the card action and pushes the raw call result to the T-Bot client. It then answers with a touch
 * card update for the chat room. The update echoes the card name and id and carries the submitted
 * data without its password field, plus an error text when the status is not 200. Caught XML and
 * IO errors yield null.
 */
package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.mimetro.touch.tbot.message.MessageConstants;
import com.mimetro.touch.tbot.message.TouchCardSubmitMessage;
import com.mimetro.touch.tbot.message.TouchCardUpdateMessage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Touch card submit message processor implementation.
 *
 */
public class TouchCardSubmitMessageProcessor implements MessageProcessor, MessageConstants {

    private final Logger log = LoggerFactory.getLogger(getClass());

    // Processor id
    private String processorId;

    @Autowired
    private TouchApiClient touchApiClient;

    @Override
    public boolean canProcess(Message message) {
        try {
            if (!TouchCardSubmitMessage.isSubmitMessage(message)) {
                return false;
            }
        } catch (XMLException e) {
            log.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public Message process(Message message, TBotContext context) {
        log.info("Reading touch card submit message");

        try {
            TouchCardSubmitMessage submit = TouchCardSubmitMessage.castFromMessage(message);
            // The submitted data may hold a password, so only the card name is logged
            log.info("TouchCardSubmitMessage : \n" + submit.getTCardName());
            // The action must have the form service:name. For example, "crm : getBalance" gives
            // service "crm" and name "getBalance". Without a colon, action[1] throws
            // ArrayIndexOutOfBoundsException, which the catch below does not cover.
            String[] action = submit.getTCardAction().split(":");
            JsonNode response = this.touchApiClient.callBlp(action[0].trim(), action[1].trim(),
                    submit.getTcardData());
            // The whole responseJson is sent under the action name before the status is checked,
            // whatever the status code.
            context.getTbotClient().call(CommandFactory.createActionDataCommand(action[1].trim(),
                    response.get("responseJson").toString()));
            // The cast needs the submitted data to be a JSON object. Removing password keeps it
            // out of the returned update.
            ObjectNode objectNode = (ObjectNode) new ObjectMapper().readValue(submit.getTcardData(), JsonNode.class);
            objectNode.remove("password");
            // statusCode is read as text, so both 200 and "200" count as success.
            if (Integer.parseInt(response.get("statusCode").asText()) != 200) {
                response = response.get("responseJson");
                if (response.get("error") != null) {
                    objectNode.put("error", response.get("error").asText());
                } else if (response instanceof ArrayNode) {
                    ArrayNode arrayNode = (ArrayNode) response;
                    StringBuilder builder = new StringBuilder();
                    arrayNode.forEach(jsonNode -> {
                        if (jsonNode.get("error") != null) {
                            builder.append(jsonNode.get("error").asText());
                        }
                    });
                    objectNode.put("error", builder.toString());
                }
            }

            // The update has an empty body and is addressed to the invitation's chat room.
            TouchCardUpdateMessage update = TouchCardUpdateMessage.createUpdateMessage("",
                    BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
            update.setTCardName(submit.getTCardName());
            update.setTCardId(submit.getTCardId());
            update.setTcardData(objectNode.toString());
            return update;
        } catch (JaxmppException | IOException e) {
            log.error("Message is not TouchCardSubmitMessage", e);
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
