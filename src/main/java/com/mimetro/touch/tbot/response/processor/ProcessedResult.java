/*
 * Wraps the outgoing XMPP message a processor produced, if there is one, together with a result
 * code that defaults to NORMAL. hasMessage tells callers whether there is anything to send.
 */
package com.mimetro.touch.tbot.response.processor;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * A response result from ResponseProcessor
 */
public class ProcessedResult {

    Message message;
    EnumResultCode resultCode;

    /**
     * One shared instance with a null message; because the setters are public, changing it changes
     * what every processor returning EMPTY hands back.
     */
    static final ProcessedResult EMPTY = new ProcessedResult();

    public ProcessedResult(Message message) {
        this.message = message;
        this.resultCode = EnumResultCode.NORMAL;
    }

    public ProcessedResult(Message message, EnumResultCode code) {
        this.message = message;
        this.resultCode = code;
    }

    private ProcessedResult() {
        this.resultCode = EnumResultCode.NORMAL;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public EnumResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(EnumResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public boolean hasMessage() {
        return this.message != null;
    }
}
