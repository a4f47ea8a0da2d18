package com.mimetro.touch.tbot.message.processor;

import com.mimetro.touch.tbot.TBotContext;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * XMPP message processor interface
 */
public interface MessageProcessor {

    /**
     * Determines whether this processor present in XMPP message
     *
     * @param message {@link Message} XMPP message candidate for processing
     * @return {@code true} if {@code MessageProcessor} can process the XMPP message
     */
    boolean canProcess(Message message);

    /**
     * Makes business logic with XMPP message
     *
     * @param message {@link Message} XMPP message
     * @param context {@link TBotContext} T-Bot context object
     * @return {@link Message} XMPP message
     */
    Message process(Message message, TBotContext context);

    /**
     * Returns id of current processor
     *
     * @return processor id of current processor
     */
    String getProcessorId();

    /**
     * Gives ability to set processor id
     *
     * @param processorId processor id attribute
     */
    void setProcessorId(String processorId);

}
