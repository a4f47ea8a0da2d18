/*
 * Tags outgoing messages of one group with a per-instance random group id and the next order
 * number from a shared counter.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.xmpp.XmppStanzas;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class GroupWrapper {
    /**
     * Starts at -1, so the first tagged message gets order 0, then 1, 2 and so on.
     */
    private final AtomicInteger order = new AtomicInteger(-1);
    private final String groupId = UUID.randomUUID().toString();

    public AtomicInteger getOrder() {
        return order;
    }

    public String getGroupId() {
        return groupId;
    }

    public void touchMessage(Message message) throws JaxmppException {
        message.addChild(XmppStanzas.createOrderSubElement(groupId, String.valueOf(order.incrementAndGet())));
    }
}
