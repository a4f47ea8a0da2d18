/*
 * Recognises responses that contain the agent-offer-accepted-notification marker and handles them
 * only by logging, returning the empty result.
 */
package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentOfferAcceptedNotificationResponseProcessor implements ResponseProcessor {

    private final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * The pattern is compiled once per instance and finds the marker anywhere in the text, with
     * optional whitespace inside the delimiters, e.g. "ok ${ agent-offer-accepted-notification
     * $}"; DOTALL lets the surrounding text span lines.
     */
    private final Pattern matchResponsePattern = Pattern.compile(".*\\$\\{\\s*agent-offer-accepted-notification\\s*\\$\\}.*", Pattern.DOTALL);

    private String processorId;

    @Override
    public boolean canProcess(String response) {
        return matchResponsePattern.matcher(response).matches();
    }

    @Override
    public ProcessedResult process(String response, TBotContext context) {
        log.info("Handle agent offer accepted notification message");
        return ProcessedResult.EMPTY;
    }

    @Override
    public String getProcessorId() {
        return processorId;
    }

    @Override
    public void setProcessorId(final String processorId) {
        this.processorId = processorId;
    }
}
