/*
 * Handles bot responses that embed a CRM call marker such as ${crm:service:name:data$}. canProcess
 * checks for the marker. process extracts service, name and the optional data, calls the back end
 * with them, and forwards the responseJson part of the result to the T-Bot client as an action
 * data command. The result returned is always an empty message, so text around the marker is not
 * passed on.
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

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class CrmResponseProcessor implements ResponseProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private static final String CRM_NAME_PLACEHOLDER = "name";
    private static final String CRM_DATA_PLACEHOLDER = "data";
    private static final String CRM_SERVICE_PLACEHOLDER = "service";

    private String processorId;
    private Pattern matchResponsePattern;

    @Autowired
    private TouchApiClient touchApiClient;

    @Override
    public boolean canProcess(String response) {
        return (response != null) && matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String messageBody, TBotContext context) {
        try {
            Matcher matcher = matchResponsePattern.matcher(messageBody);
            if (!matcher.matches()) {
                throw new ResponseProcessorException("Malformed input " + messageBody);
            }

            // "Hi ${crm: billing : getBalance : {"id":1}$}" yields service "billing", name
            // "getBalance" and data {"id":1}. Service and name are trimmed, but data is not.
            String action = matcher.group(CRM_NAME_PLACEHOLDER).trim();
            String service = matcher.group(CRM_SERVICE_PLACEHOLDER).trim();
            log.debug("Action action is {}", action);

            // data is null when the marker has no third section, as in ${crm:billing:getBalance$},
            // and is then passed to callBlp as null.
            String data = matcher.group(CRM_DATA_PLACEHOLDER);

            if (Strings.isNullOrEmpty(data)) {
                log.debug("Action data is empty");
            } else {
                log.debug("Action data is {}", data);
            }
            JsonNode response = this.touchApiClient.callBlp(service, action, data);
            context.getTbotClient()
                    .call(CommandFactory.createActionDataCommand(action, response.get("responseJson").toString()));
            return new ProcessedResult(Message.createMessage());
        } catch (ResponseProcessorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ResponseProcessorException("Error when post processing response", ex);
        }
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(String processorId) {
        this.processorId = processorId;
        // The greedy leading .* makes the last matching marker win when several appear. The marker
        // closes with $ then } with optional whitespace between.
        this.matchResponsePattern = Pattern
                .compile(
                        ".*\\$\\{crm\\s*:\\s*(?<service>[^:]+)\\s*:\\s*(?<name>[^:]+)(\\s*:\\s*(?<data>.*)|)\\$\\s*\\}.*",
                        Pattern.DOTALL);
    }

}
