package com.mimetro.touch.camunda.taf.client.response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class represents message with TCard content to agent
 * 
 *
 */
public class TCardResponseMessage extends FlowResponseMessage<Map<String, Object>> {

    /**
     * key that should be used in the TCard message response to identify card
     * name.
     */
    public static final String TCARD_NAME_KEY = "tcard_name";
    /**
     * key that should be used in the message response to identify card data.
     */
    public static final String TCARD_DATA_KEY = "data";

    /**
     * Constructor with data provided as {@link String} - this has to be in JSON
     * format.
     * 
     * @param cardName name of the TCard in request
     */
    public TCardResponseMessage(String cardName, String cardData, String businessKey) throws IOException {
        // LinkedHashMap keeps insertion order, so tcard_name is written before data.
        super(FlowResponseMessageType.TCARD, new LinkedHashMap<>(), businessKey);
        ObjectMapper mapper = new ObjectMapper();
        // Malformed JSON makes readTree throw IOException, so no message is created.
        JsonNode data = mapper.readTree(cardData);
        // Example: cardName "welcome" with cardData {"a":1} gives the body
        // {"tcard_name":"welcome","data":{"a":1}}.
        getBody().put(TCARD_NAME_KEY, cardName);
        getBody().put(TCARD_DATA_KEY, data);
    }

    /**
     * Constructor with body as {@link Map}.
     */
    public TCardResponseMessage(String cardName, Map<String, Object> cardData, String businessKey) {
        super(FlowResponseMessageType.TCARD, new LinkedHashMap<>(), businessKey);
        getBody().put(TCARD_NAME_KEY, cardName);
        // The map is stored by reference, so later changes to cardData show up in the body.
        getBody().put(TCARD_DATA_KEY, cardData);
    }
}
