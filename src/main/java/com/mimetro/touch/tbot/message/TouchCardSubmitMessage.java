/*
 * Reads a touch-card submission carried in a tcard_submit child of a message stanza.
 * castFromMessage wraps a message only when isSubmitMessage accepts it, and throws
 * TouchCardCreationException otherwise. The constructor keeps the element returned by
 * XmppUtils.addMessageElement as tCard, and each accessor reads from it. The value, name, action
 * and id all come from that child, and the data is the first data child's text, passed through
 * XmppUtils.correctXML and clearCDATAAttribute.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.TouchCardCreationException;
import com.mimetro.touch.xmpp.XmppUtils;
import com.google.common.base.Strings;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class TouchCardSubmitMessage extends Message implements MessageConstants {

    /** TCARD submit element name */
    private static final String TCARD_SUBMIT_ELEMENT = "tcard_submit";

    private final Element tCard;

    public static TouchCardSubmitMessage castFromMessage(Message message) throws XMLException {
        if (!isSubmitMessage(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have tcard element");
        }
        return new TouchCardSubmitMessage(message.getWrappedElement());
    }

    /**
     * Check if message contains touch card submit element.
     *
     * @param message
     * @return <code>true</code> if supplied {@link Message} contains element named {@link TouchCardSubmitMessage TCARD_SUBMIT_ELEMENT}
     * @throws XMLException
     */
    public static boolean isSubmitMessage(Message message) throws XMLException {
        return XmppUtils.messageContainsElement(message, TCARD_SUBMIT_ELEMENT);
    }

    private TouchCardSubmitMessage(Element element) throws XMLException {
        super(element);
        // tCard must be assigned here because it is final and is the only element that the
        // overridden value methods and the attribute getters use.
        this.tCard = XmppUtils.addMessageElement(this, TCARD_SUBMIT_ELEMENT);
    }

    /**
     * Redirects value handling from the stanza to the tcard_submit child, so text set here lands
     * inside that child, not in the message itself.
     */
    @Override
    public void setValue(String value) throws XMLException {
        this.tCard.setValue(value);
    }

    @Override
    public String getValue() throws XMLException {
        return this.tCard.getValue();
    }

    public String getTCardName() throws XMLException {
        return XmppUtils.getElementAttribute(this.tCard, MessageConstants.TCARD_NAME);
    }

    /**
     * Returns card name adjusted to use case for display to end-users.
     *
     * @return
     * @throws XMLException
     */
    public String getDisplayTCardName() throws XMLException {
        String tCardName = getTCardName();
        if (Strings.isNullOrEmpty(tCardName)) {
            return null;
        }

        // Hyphens and underscores become spaces and the ends are trimmed, so "_order-status"
        // becomes " order status" and then "order status"; a name made only of separators, such as
        // "--", trims to empty and gives null.
        String displayName = tCardName.replace("-", " ").replace("_", " ").trim();
        if (displayName.isEmpty()) {
            return null;
        }

        // Only the first character is upper-cased and the rest is kept, so "order status" is shown
        // as "Order status".
        return displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
    }

    public String getTCardAction() throws XMLException {
        return XmppUtils.getElementAttribute(this.tCard, MessageConstants.TCARD_ACTION);
    }

    public String getTCardId() throws XMLException {
        return XmppUtils.getElementAttribute(this.tCard, MessageConstants.TCARD_ID);
    }

    public String getTcardData() throws XMLException {
        // Without a data child the result is an empty string; if there are several, only the first
        // is read.
        if (tCard.getChildren(ELEMENT_DATA).isEmpty()) {
            return "";
        }

        return XmppUtils.clearCDATAAttribute(
                XmppUtils.correctXML(this.tCard.getChildren(ELEMENT_DATA).get(0).getValue()));
    }
}
