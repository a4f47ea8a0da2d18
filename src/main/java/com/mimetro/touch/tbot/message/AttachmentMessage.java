/*
 * Wraps an XMPP message stanza so the url, id and thumb attributes of its attachment child can be
 * read. createAttachmentMessage builds a new message through XmppStanzas.createMucMessage.
 * castFromMessage wraps the element of an existing message only after isAttachmentMessage accepts
 * it, and throws AttachmentMessageException otherwise. The constructor then reuses the first
 * attachment child or appends an empty one, so the getters always have an element to read.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.AttachmentMessageException;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class AttachmentMessage extends Message {

    private static final String ATTACHMENT_ELEMENT = "attachment";

    private static final String ATTACHMENT_URL_ATTRIBUTE = "url";

    private static final String ATTACHMENT_THUMB_ATTRIBUTE = "thumb";

    private static final String ATTACHMENT_ID_ATTRIBUTE = "id";

    private final Element attachment;

    public static AttachmentMessage createAttachmentMessage(String body, BareJID roomJid) throws JaxmppException {
        return new AttachmentMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    public static final AttachmentMessage castFromMessage(Message message) throws XMLException {
        if (!isAttachmentMessage(message)) {
            throw new AttachmentMessageException("Message doesn't have attachment element");
        }
        return new AttachmentMessage(message.getWrappedElement());
    }

    /**
     * The given element itself is changed: when it has no attachment child, a new empty one is
     * appended to it, and attribute getters on that child then find nothing set.
     */
    protected AttachmentMessage(Element element) throws XMLException {
        super(element);
        Element attachmentElement = element.getFirstChild(ATTACHMENT_ELEMENT);
        if (attachmentElement != null) {
            this.attachment = attachmentElement;
        }
        else {
            this.attachment = ElementFactory.create(ATTACHMENT_ELEMENT);
            element.addChild(attachment);
        }
    }

    public String getAttachmentUrl() throws XMLException {
        return attachment.getAttribute(ATTACHMENT_URL_ATTRIBUTE);
    }

    public String getAttachmentId() throws XMLException {
        return attachment.getAttribute(ATTACHMENT_ID_ATTRIBUTE);
    }

    public String getAttachmentThumb() throws XMLException {
        return attachment.getAttribute(ATTACHMENT_THUMB_ATTRIBUTE);
    }

    /**
     * castFromMessage relies on this check before wrapping; the test is handed to XmppUtils with
     * the attachment element name.
     */
    public static boolean isAttachmentMessage(Message message) throws XMLException {
        return XmppUtils.messageContainsElement(message, ATTACHMENT_ELEMENT);
    }

}
