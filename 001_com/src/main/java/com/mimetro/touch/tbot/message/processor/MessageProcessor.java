package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.MessageContext;
import com.mimetro.touch.tbot.TBotContext;

import org.springframework.data.util.Pair;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Handles one kind of incoming message. canProcess selects it, and process returns a reply message
 * paired with a command string, or null.
 */
public interface MessageProcessor {

    boolean canProcess(MessageContext messageContext);

    Pair<Message, String> process(MessageContext messageContext, TBotContext context);

    String getProcessorId();

    void setProcessorId(String processorId);

}
