package com.mimetro.touch.tbot.response.processor;

import com.mimetro.touch.tbot.TBotContext;

/**
 * Handles one part of a bot reply. canProcess selects it; process returns the message to send,
 * if any.
 */
public interface ResponseProcessor {

    boolean canProcess(String response);

    ProcessedResult process(String response, TBotContext context);

    String getProcessorId();

    void setProcessorId(String processorId);
}
