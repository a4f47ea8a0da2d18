/*
 * Handles KICK_AGENT by asking the TbotClient to remove agents from the room it currently holds.
 * Unlike the other processors it does not wrap failures, so exceptions from kickAgents reach the
 * caller unchanged.
 */
package com.mimetro.touch.tbot.taf.command.processor;

import com.mimetro.touch.camunda.taf.client.response.CommandType;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.xmpp.TbotClient;
import com.fasterxml.jackson.databind.JsonNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KickAgentTafCommandProcessor implements TafCommandProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final CommandType type = CommandType.KICK_AGENT;

    @Override
    public void process(JsonNode data, TBotContext context) {
        TbotClient tbotClient = context.getTbotClient();
        log.debug("Kicking inactive agent from chat");
        tbotClient.kickAgents(tbotClient.getRoom());
    }

    @Override
    public CommandType getCommandType() {
        return type;
    }
}
