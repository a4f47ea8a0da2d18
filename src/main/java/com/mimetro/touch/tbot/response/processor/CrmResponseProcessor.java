/*
 * Parses a crm marker of the form ${crm:service:action[:data]$}, calls the external service
 * through TouchApiClient with the parsed parts, and feeds the JSON reply back to the chat script
 * as an action-data command. Before the call it puts the session id into the data and records an
 * ACTION_CALL event on the bot client. canProcess rejects null input. process matches the text
 * again because it needs the named groups. The pattern is compiled in setProcessorId, which must
 * run before either method.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.demo.api.TouchApiClient;
import com.mimetro.touch.tbot.TBotContext;
import com.mimetro.touch.tbot.exception.ResponseProcessorException;
import com.mimetro.touch.tbot.factory.CommandFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This processor triggers external CRM service to get additional information which can
 * be sent as JSON response and processed by chat script.
 */
public class CrmResponseProcessor implements ResponseProcessor {

    /**
     * The client is injected by Spring, so an instance created outside the container has no
     * client, and process fails with a wrapped exception.
     */
    @Autowired
    private TouchApiClient touchApiClient;

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String CRM_NAME_PLACEHOLDER = "name";
    private static final String CRM_DATA_PLACEHOLDER = "data";
    private static final String CRM_SERVICE_PLACEHOLDER = "service";
    /**
     * Every occurrence of this token in the data segment is replaced with the context's session id
     * before the service call.
     */
    private static final String CRM_SESSION_PLACEHOLDER = "#{sessionid#}";

    private String processorId;

    private Pattern matchResponsePattern;

    @Override
    public boolean canProcess(String response) {
        return response != null && matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(final String messageBody, TBotContext context) {
        try {
            final Matcher matcher = matchResponsePattern.matcher(messageBody);
            if (!matcher.matches()) {
                // This is reached only when process gets text that canProcess would reject.
                throw new ResponseProcessorException("Malformed input " + messageBody);
            }

            // Trimming is needed because the greedy [^:]+ groups keep trailing spaces, e.g. "find
            // " becomes "find".
            final String action = matcher.group(CRM_NAME_PLACEHOLDER).trim();
            final String service = matcher.group(CRM_SERVICE_PLACEHOLDER).trim();
            log.debug("Action action is {}", action);

            // The group is null when the marker has no third segment, e.g. "${crm:orders:find$}",
            // and empty for "${crm:orders:find:$}"; it is not trimmed.
            String data = matcher.group(CRM_DATA_PLACEHOLDER);

            if (Strings.isNullOrEmpty(data)) {
                log.debug("Action data is empty");
            } else {
                log.debug("Action data is {}", data);
            }

            if (data != null) {
                data = data.replace(CRM_SESSION_PLACEHOLDER, context.getSessionId());
            }

            String description = String.format("Client called %s action", action);
            // The event is submitted before the external call, so it is recorded even if the call
            // then fails.
            context.getTbotClient().submitChatEvent(
                "ACTION_CALL",
                "BOT",
                "CRM",
                description,
                null
            );

            final JsonNode response = touchApiClient.callBlp(service, action, data);

            // The responseJson field of the reply is sent back as JSON text. If the field is
            // absent, get returns null, and the resulting NullPointerException is wrapped by the
            // generic catch.
            context.getTbotClient().call(
                CommandFactory.createActionDataCommand(action, response.get("responseJson").toString())
            );

            return ProcessedResult.EMPTY;
        } catch (ResponseProcessorException e) {
            throw e;
        } catch (Exception e) {
            throw new ResponseProcessorException("Error when post processing response", e);

        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
        // "crm" must follow "${" directly. For "${crm:orders:find:{"id":7}$}", service is
        // "orders", name is "find" and data is {"id":7}. Service and name cannot contain colons,
        // but data can.
        matchResponsePattern = Pattern.compile(".*\\$\\{crm\\s*:\\s*(?<service>[^:]+)\\s*:\\s*(?<name>[^:]+)(\\s*:\\s*(?<data>.*)|)\\$\\s*\\}.*", Pattern.DOTALL);
    }
}
