/*
 * Turns a bot response containing a get-tbutton-items directive into a GetItemsMessage addressed
 * to the chat room named in the invitation. canProcess and process both match the whole response
 * against one pattern, which only setProcessorId compiles, so setProcessorId must run before
 * either of them. process extracts the JSON after the colon. transformGetItemsJson then rewrites
 * its items array into a payload that carries each item both as an item and as an action.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.message.GetItemsMessage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;

public class GetItemsResponseProcessor extends AbstractPrivateResponseProcessor {
    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String GET_ITEMS_DATA_PLACEHOLDER="data";

    private String processorId;
    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        // The whole response must match; DOTALL lets the directive sit inside multi-line text.
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        try {
            GetItemsMessage getItemsMessage = GetItemsMessage.createGetItemsMessage("", BareJID.bareJIDInstance(context.getInvitationMessage().getChatRoomJid()));
            final Matcher matcher = matchResponsePattern.matcher(response);
            if (matcher.matches()) {
                // Example: "Pick ${get-tbutton-items: {"items":["A","B"]}$}" captures
                // {"items":["A","B"]}, because the greedy group runs up to the last "$" that is
                // followed by "}".
                final String itemsData = matcher.group(GET_ITEMS_DATA_PLACEHOLDER);
                // An empty capture, as in "${get-tbutton-items:$}", still yields a message, just
                // without items data.
                if (Strings.isNullOrEmpty(itemsData)) {
                    log.debug("Items data is empty");
                } else {
                    log.debug("Items data is {}", itemsData);
                    getItemsMessage.setItemsData(transformGetItemsJson(itemsData.trim()));
                }
            } else {
                throw new ResponseProcessorException("Malformed input " + response);
            }
            return new ProcessedResult(getItemsMessage);
        } catch (ResponseProcessorException e){
            throw e;
        } catch(Exception e) {
            throw new ResponseProcessorException("Error when post processing response", e);
        }
    }

    private String transformGetItemsJson(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();


        ObjectNode object = new ObjectMapper().readValue(json, ObjectNode.class);
        JsonNode node = object.get("items");
        // Each element of "items" must convert to a String; anything else throws, and process
        // wraps the error.
        String[] items = mapper.treeToValue(node, String[].class);

        GetItemResponse response = new GetItemResponse();
        response.setItems(Arrays.asList(items));
        // Each item becomes an action whose two constructor arguments are the item itself, so
        // ["A","B"] gives actions (A,A) and (B,B).
        response.setActions(Arrays.stream(items).map(item -> new ActionResponse(item, item)).collect(Collectors.toList()));

        return mapper.writeValueAsString(response);
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId = processorId;
        matchResponsePattern = Pattern.compile(".*\\$\\{get-tbutton-items\\s*:\\s*(?<data>.*)\\$\\s*\\}.*", Pattern.DOTALL);
    }
}
