package com.mimetro.touch.tbot.xmpp;

/**
 * Unchecked, so XmppClient methods throw it without declaring it.
 */
public class XmppClientException extends RuntimeException {

    public XmppClientException(String message) {
        super(message);
    }

    public XmppClientException(Throwable cause) {
        super(cause);
    }

    public XmppClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
