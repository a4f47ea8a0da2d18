/*
 * Wraps an XMPP message stanza as an agent-accept-transfer message, which is identified by a
 * marker child element. An instance comes either from a received message that already has the
 * marker or from a new MUC message addressed to a room. Both paths go through the protected
 * constructor, which adds the marker element.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.TouchCardCreationException;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class AgentAcceptTransferMessage extends Message implements MessageConstants {

    private static final String TACTION_AGENT_ACCEPT_TRANSFER = "taction_agent_accept_transfer";

    /**
     * Throws TouchCardCreationException unless the message carries the
     * TACTION_AGENT_ACCEPT_TRANSFER element. This class's isAgentAcceptTransferMessage tests for
     * that element.
     */
    public static AgentAcceptTransferMessage castFromMessage(Message message) throws XMLException {
        // The marker is checked before wrapping, so callers get the exception instead of a wrapped
        // message that was never marked.
        if (!isAgentAcceptTransferMessage(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have agent accept transfer element");
        }
        return new AgentAcceptTransferMessage(message.getWrappedElement());
    }

    public static AgentAcceptTransferMessage createAgentAcceptTransfer(String body, BareJID roomJid)
            throws JaxmppException {
        // The new MUC message has no marker yet; the constructor adds it before the object is
        // returned.
        return new AgentAcceptTransferMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    public static boolean isAgentAcceptTransferMessage(Message message) throws XMLException {
        return XmppUtils.messageContainsElement(message, TACTION_AGENT_ACCEPT_TRANSFER);
    }

    /**
     * Adds the accept-transfer marker through XmppUtils.addMessageElement. This runs both for cast
     * messages and for newly created MUC messages.
     */
    protected AgentAcceptTransferMessage(Element element) throws XMLException {
        // The element must be wrapped first, so that addMessageElement works on this message's
        // stanza.
        super(element);
        XmppUtils.addMessageElement(this, TACTION_AGENT_ACCEPT_TRANSFER);
    }
}
