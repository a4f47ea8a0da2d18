/*
 * Handles TBUTTON by copying the array under the first "data" field of the command into an
 * {"actions":[...]} JSON string, then sending it as an items message to the chat room named in the
 * invitation. Failures while building the message are wrapped in TafCommandProcessorException, but
 * the send happens after the try, so send failures propagate as they are.
 */
package com.mimetro.touch.tbot.taf.command.processor;

import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.TafCommandProcessorException;
import com.mimetro.touch.tbot.message.GetItemsMessage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;

public class TButtonTafCommandProcessor implements TafCommandProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final CommandType type = CommandType.TBUTTON;

    @Override
    public void process(JsonNode data, TBotContext context) {
        log.debug("Evaluating TButtonTafCommandProcessor");
        // Declared outside the try so the send below can use it; reaching the send means both
        // building steps succeeded.
        GetItemsMessage getItemsMessage = null;
        try {
            getItemsMessage = GetItemsMessage.createGetItemsMessage("", BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
            getItemsMessage.setItemsData(createTButtonResponse(data));
        } catch (Exception e) {
            throw new TafCommandProcessorException("Error when process TButton TAF command", e);
        }
        context.getXmppClient().sendMessage(getItemsMessage);
    }

    @Override
    public CommandType getCommandType() {
        return type;
    }

    /**
     * Takes the first "data" field at any depth. If it is missing or not an array, the result is
     * {"actions":[]}. For example, data [a,b] gives {"actions":[a,b]}.
     */
    private String createTButtonResponse(JsonNode jsonResponse) throws IOException {
        // A fresh ObjectMapper is built on each call, and only its node factory is used here.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode tButtonResponse = mapper.createObjectNode();
        ArrayNode actions = tButtonResponse.putArray("actions");
        // findValue also searches nested objects, so a "data" field inside a nested object is used
        // when the top level has none.
        JsonNode actionNode = jsonResponse.findValue("data");
        if (actionNode != null && actionNode.isArray()) {
            for (JsonNode action : actionNode) {
                actions.add(action);
            }
        }
        return tButtonResponse.toString();
    }
}
