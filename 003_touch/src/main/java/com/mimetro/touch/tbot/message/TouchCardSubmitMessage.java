/*
 * Reads a form submission carried in a "tcard_submit" child of a message stanza. castFromMessage
 * checks that the child is present before it wraps the stanza's element. The getters then read the
 * name, action and id attributes and the "data" child from that child.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.TouchCardCreationException;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class TouchCardSubmitMessage extends Message implements MessageConstants {

    private static final String TCARD_SUBMIT_ELEMENT = "tcard_submit";

    private final Element tCard;

    public static TouchCardSubmitMessage castFromMessage(Message message) throws XMLException {
        if (!isSubmitMessage(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have tcard element");
        }
        return new TouchCardSubmitMessage(message.getWrappedElement());
    }

    public static boolean isSubmitMessage(Message message) throws XMLException {
        return MessageUtils.messageContainsElement(message, TCARD_SUBMIT_ELEMENT);
    }

    private TouchCardSubmitMessage(Element element) throws XMLException {
        super(element);
        // addMessageElement returns the existing first "tcard_submit" child, or creates and
        // appends one, so this field is never null.
        tCard = MessageUtils.addMessageElement(this, TCARD_SUBMIT_ELEMENT);
    }

    @Override
    public void setValue(String value) throws XMLException {
        tCard.setValue(value);
    }

    @Override
    public String getValue() throws XMLException {
        return tCard.getValue();
    }

    public String getTCardName() throws XMLException {
        return MessageUtils.getElementAttribute(tCard , TCARD_NAME);
    }

    public String getTCardAction() throws XMLException {
        return MessageUtils.getElementAttribute(tCard , TCARD_ACTION);
    }

    public String getTCardId() throws XMLException {
        return MessageUtils.getElementAttribute(tCard , TCARD_ID);
    }

    /**
     * The data text is first unescaped, turning &lt;, &gt; and &quot; back into characters. Then
     * every CDATA prefix and suffix is stripped. When there is no "data" child, the result is an
     * empty string.
     */
    public String getTcardData() throws XMLException {
        if (tCard.getChildren(ELEMENT_DATA).isEmpty())
            return "";
        else return MessageUtils.clearCDATAAttribute(MessageUtils.correctXML(tCard.getChildren(ELEMENT_DATA).get(0).getValue()));
    }

}
