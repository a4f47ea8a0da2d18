package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.TouchCardCreationException;
import com.mimetro.touch.xmpp.XmppStanzas;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * XMPP message {@link Message} implementation at the same time wrapper for message with "tcard_update" extension
 * element
 */
public class TouchCardUpdateMessage extends Message implements MessageConstants {

    private static final String TCARD_UPDATE_ELEMENT = "tcard_update";

    private final Element tCard;

    /**
     * Create new touch card message.
     *
     * @param message
     * @param roomJid
     * @return
     * @throws JaxmppException
     */
    public static TouchCardUpdateMessage createUpdateMessage(String message, BareJID roomJid) throws JaxmppException {
        return new TouchCardUpdateMessage(XmppStanzas.createMucMessage(message,
                roomJid));
    }

    public static TouchCardUpdateMessage createUpdateMessage() throws JaxmppException {
        return new TouchCardUpdateMessage(ElementFactory.create("message"));
    }

    /**
     * Cast from message to touch card update message.
     *
     * @param message
     * @return
     * @throws XMLException
     */
    public static TouchCardUpdateMessage castFromMessage(Message message) throws XMLException {
        if (!isUpdateMessage(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have " + TCARD_UPDATE_ELEMENT + " element");
        }
        return new TouchCardUpdateMessage(message.getWrappedElement());
    }

    /**
     * Validate whether message has touch card update element
     *
     * @param message
     * @return
     * @throws XMLException
     */
    public static boolean isUpdateMessage(Message message) throws XMLException {
        return MessageUtils.messageContainsElement(message, TCARD_UPDATE_ELEMENT);
    }

    private TouchCardUpdateMessage(Element element) throws XMLException {
        super(element);
        // Add empty touch card update element
        tCard = MessageUtils.addMessageElement(element, TCARD_UPDATE_ELEMENT);
    }

    /**
     * Set <tcard_update></tcard_update> child content.
     *
     * @param value
     */
    @Override
    public void setValue(String value) throws XMLException {
        tCard.setValue(value);
    }

    /**
     * Return <tcard_update></tcard_update> child content.
     *
     * @return
     */
    @Override
    public String getValue() throws XMLException {
        return tCard.getValue();
    }

    /**
     * Get touch card name.
     *
     * @return Touch card name
     */
    public String getTCardName() throws XMLException {
        return MessageUtils.getElementAttribute(tCard, "tcard_name");
    }

    /**
     * @param name Touch card name
     * @throws XMLException
     */
    public void setTCardName(String name) throws XMLException {
        MessageUtils.setElementAttribute(tCard, "tcard_name", name);
    }

    /**
     * Get touch card id.
     *
     * @return
     * @throws XMLException
     */
    public String getTCardId() throws XMLException {
        return MessageUtils.getElementAttribute(tCard, "id");
    }

    /**
     * @param id Touch card id
     * @throws XMLException
     */
    public void setTCardId(String id) throws XMLException {
        MessageUtils.setElementAttribute(tCard, "id", id);
    }

    /**
     * Extract <data> child element and parse touch card document string value from it
     *
     * @return Touch card document string value
     */
    public String getTcardData() throws XMLException {
        if (tCard.getChildren("data").isEmpty()) {
            return "";
        }
        return MessageUtils.clearCDATAAttribute(
                MessageUtils.correctXML(tCard.getChildren("data").get(0).getValue()));
    }

    /**
     * Set the <data> child of <tcard_update>, adding it when there is none. Wraps touch card JSON string to CDATA section
     *
     * @param json Touch card JSON as string
     */
    public void setTcardData(String json) throws XMLException {
        Element tCardData = MessageUtils.addMessageElement(tCard, "data");
        tCardData.setValue(MessageUtils.createCDataElement(json));
    }

}
