/*
 * Marks a message stanza as a kick-agent request by giving it a taction_kick_agent child.
 * castFromMessage throws TouchCardCreationException when isKickAgentMessage rejects the message
 * and otherwise wraps its element. createKickAgentMessage wraps a new message from
 * XmppStanzas.createMucMessage. In both cases the constructor then calls
 * XmppUtils.addMessageElement with the marker name.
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

public class KickAgentMessage extends Message implements MessageConstants {

    private static final String TACTION_KICK_AGENT = "taction_kick_agent";

    public static KickAgentMessage castFromMessage(Message message) throws XMLException {
        if (!isKickAgentMessage(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have kick agent element");
        }
        return new KickAgentMessage(message.getWrappedElement());
    }

    public static KickAgentMessage createKickAgentMessage(String body, BareJID roomJid)
            throws JaxmppException {
        return new KickAgentMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    public static boolean isKickAgentMessage(Message message) throws XMLException {
        return XmppUtils.messageContainsElement(message, TACTION_KICK_AGENT);
    }

    protected KickAgentMessage(Element element) throws XMLException {
        super(element);
        // Called after super so the wrapper already holds the element; the returned element is not
        // kept, because this class only needs the marker to be present.
        XmppUtils.addMessageElement(this, TACTION_KICK_AGENT);
    }

}
