/*
 * Wraps an XMPP message stanza so that a touch card travels as a "tcard" child element. The
 * constructor ensures that the child exists, reusing one already present or adding a new one. From
 * then on, the value, the tenant, name and bundle attributes, and the CDATA-wrapped "data" child
 * are all read and written on that child rather than on the message. Instances are built through
 * the factory methods or castFromMessage, because the constructor is private.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.tbot.exception.TouchCardCreationException;
import com.mimetro.touch.xmpp.XmppStanzas;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class TouchCardMessage extends Message {

    private static final String TCARD_ELEMENT = "tcard";
    private static final String TCARD_DATA_ELEMENT = "data";
    private static final String TENANT_ID = "tenant_id";
    private static final String TCARD_NAME = "tcard_name";
    private static final String BUNDLE_KEY = "bundle_key";
    private static final String BUNDLE_PATH = "bundle_path";

    /**
     * Set once in the constructor and never null afterwards, because the constructor either finds
     * the child or creates and attaches one.
     */
    private final Element tCard;

    public static TouchCardMessage createTouchCardMessage(final String body, final BareJID roomJid) throws JaxmppException {
        return new TouchCardMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    public static TouchCardMessage createTouchCardMessage() throws JaxmppException {
        // Builds a bare "message" element with no attributes or body, and the constructor then
        // adds an empty tcard child to it.
        return new TouchCardMessage(ElementFactory.create("message"));
    }

    /**
     * Throws TouchCardCreationException when the stanza has no tcard child. Otherwise it wraps the
     * element from getWrappedElement, so the constructor finds the child that already exists.
     */
    public static final TouchCardMessage castFromMessage(Message message) throws XMLException {
        if (!isTCard(message)) {
            throw new TouchCardCreationException("Message stanza doesn't have tcard element");
        }
        return new TouchCardMessage(message.getWrappedElement());
    }

    /**
     * Checks only the first child named "tcard"; its attributes and content are not examined.
     */
    public static boolean isTCard(Message message) throws XMLException {
        return null != message.getFirstChild(TCARD_ELEMENT);
    }

    private TouchCardMessage(Element element) throws XMLException {
        super(element);
        Element tc = element.getFirstChild(TCARD_ELEMENT);
        if (tc != null) {
            tCard = tc;
        } else {
            tCard = ElementFactory.create(TCARD_ELEMENT);
            element.addChild(tCard);
        }
    }


    /**
     * The value is moved from the message element onto the tcard child, so setValue and getValue
     * never touch the message's own text.
     */
    @Override
    public void setValue(String value) throws XMLException {
        tCard.setValue(value);
    }

    @Override
    public String getValue() throws XMLException {
        return tCard.getValue();
    }

    public void setTenantId(String tenantId) throws XMLException {
        setTCardAttribute(TENANT_ID, tenantId);
    }

    public String getTenantId() throws XMLException {
        return tCard.getAttribute(TENANT_ID);
    }

    public void setTCardName(String name) throws XMLException {
        setTCardAttribute(TCARD_NAME, name);
    }

    public String getTCardName() throws XMLException {
        return tCard.getAttribute(TCARD_NAME);
    }

    public void setBundleKey(String key) throws XMLException {
        setTCardAttribute(BUNDLE_KEY, key);
    }

    public String getBundleKey() throws XMLException {
        return tCard.getAttribute(BUNDLE_KEY);
    }


    public void setBundlePath(String path) throws XMLException {
        setTCardAttribute(BUNDLE_PATH, path);
    }

    public String getBundlePath() throws XMLException {
        return tCard.getAttribute(BUNDLE_PATH);
    }

    /**
     * Sets the value of the data child, adding the child only when there is none, so a second
     * call replaces what getTcardData reads back.
     */
    public void setTcardData(String json) throws XMLException {
        Element tCardData = MessageUtils.addMessageElement(tCard, TCARD_DATA_ELEMENT);
        // The JSON is wrapped as "<![CDATA[" + json + "]]>" before it is stored. getTcardData
        // strips these markers again when the value is read.
        tCardData.setValue(MessageUtils.createCDataElement(json));
    }

    public String getTcardData() throws XMLException {
        // Only the first "data" child is read.
        if (tCard.getChildren(TCARD_DATA_ELEMENT).isEmpty())
            return "";
        else return clearCDATAAttribute(tCard.getChildren(TCARD_DATA_ELEMENT).get(0).getValue());
    }

    private String clearCDATAAttribute(String content) {
        // An empty data child gives an empty string, and the suffix is cut only where it is present.
        if (content == null) {
            return "";
        }
        content = content.replace(MessageUtils.CDATA_PREFIX, "");
        if (content.endsWith(MessageUtils.CDATA_SUFFIX)) {
            // The value 3 is the length of "]]>". For example, "<![CDATA[{\"a\":1}]]>" loses its
            // prefix, leaving "{\"a\":1}]]>", and then its last three characters, which gives
            // {"a":1}.
            content = content.substring(0, content.length() - 3);
        }
        return content;
    }

    /**
     * A null value removes the attribute instead of setting it, so setting a null tenant id makes
     * getTenantId return whatever the element gives for an absent attribute.
     */
    private void setTCardAttribute(String attrName, String value) throws XMLException {
        if (value == null) {
            tCard.removeAttribute(attrName);
        } else {
            tCard.setAttribute(attrName, value);
        }
    }
}
