package com.mimetro.touch.tbot.message.processor;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Turns a client message into the text handed to the bot. canProcess selects it; process may
 * return null to drop the text.
 */
public interface MessageBodyProcessor {

    boolean canProcess(Message message);

    String process(Message message);

    String getProcessorId();

    void setProcessorId(String processorId);
}
