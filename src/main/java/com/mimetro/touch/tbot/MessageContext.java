package com.mimetro.touch.tbot;

import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * A received room message with the session's client id and the sender's room nickname.
 */
public class MessageContext {

    private final Message message;
    private final String clientId;
    private final String nickname;

    public MessageContext(Message message, String clientId, String nickname) {
        this.message = message;
        this.clientId = clientId;
        this.nickname = nickname;
    }

    public Message getMessage() {
        return message;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNickname() {
        return nickname;
    }
}
