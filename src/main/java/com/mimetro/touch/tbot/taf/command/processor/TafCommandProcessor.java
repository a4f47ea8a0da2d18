/*
 * Contract for TAF command handlers: getCommandType names the command handled, and process runs it
 * against a chat's TBotContext.
 */
package com.mimetro.touch.tbot.taf.command.processor;

import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.tbot.TBotContext;
import com.fasterxml.jackson.databind.JsonNode;

public interface TafCommandProcessor {

    void process(JsonNode data, TBotContext context);

    CommandType getCommandType();
}
