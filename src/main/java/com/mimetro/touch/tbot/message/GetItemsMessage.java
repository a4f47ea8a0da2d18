/*
 * Wraps a message stanza around an items child that carries JSON in a data child.
 * createGetItemsMessage builds a new message through XmppStanzas.createMucMessage, and the private
 * constructor reuses the first items child or appends one. setItemsData adds a data child holding
 * the JSON passed through XmppUtils.createCDataElement. getItemsData reads back the first data
 * child through XmppUtils.correctXML and then clearCDATAAttribute.
 */
package com.mimetro.touch.tbot.message;

import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class GetItemsMessage extends Message {

    /** items element name */
    private static final String GET_ITEMS_ELEMENT = "items";
    /** items data element name */
    private static final String GET_ITEMS_DATA_ELEMENT = "data";

    private final Element items;

    public static GetItemsMessage createGetItemsMessage(String body, BareJID roomJid) throws JaxmppException {
        return new GetItemsMessage(XmppStanzas.createMucMessage(body, roomJid));
    }

    /**
     * Creates message checking if it contains items element. If not, creates new one.
     */
    private GetItemsMessage(Element element) throws XMLException {
        super(element);

        Element itemsElement = element.getFirstChild(GET_ITEMS_ELEMENT);
        if (itemsElement != null) {
            this.items = itemsElement;
        }
        else {
            this.items = ElementFactory.create(GET_ITEMS_ELEMENT);
            element.addChild(items);
        }
    }

    /**
     * Each call appends another data child, but getItemsData reads only the first, so JSON set by
     * a second call is never returned.
     */
    public void setItemsData(String json) throws XMLException {
        Element itemsData = ElementFactory.create(GET_ITEMS_DATA_ELEMENT);
        itemsData.setValue(XmppUtils.createCDataElement(json));
        items.addChild(itemsData);
    }

    public String getItemsData() throws XMLException {
        // An items element with no data child yields an empty string, not null.
        if (items.getChildren(GET_ITEMS_DATA_ELEMENT).isEmpty()) {
            return "";
        }

        return XmppUtils
                .clearCDATAAttribute(
                        XmppUtils.correctXML((items.getChildren(GET_ITEMS_DATA_ELEMENT).get(0).getValue())));
    }
}
