package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;

/**
 * Handles one kind of incoming message. canProcess selects it, and process acts on it.
 */
public interface MessageProcessor {

    boolean canProcess(MessageContext messageContext);

    void process(MessageContext messageContext, TBotContext context);

    String getProcessorId();

    void setProcessorId(String processorId);

}
