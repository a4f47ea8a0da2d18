/*
 * Adapts jaxmpp elements to XmlDomBuilder. Each operation delegates to ElementFactory or the
 * element itself and wraps any XMLException in IllegalStateException, keeping the original as its
 * cause. XmlBuilder chains therefore need no checked-exception handling.
 */
package com.mimetro.touch.xmpp;

import com.mimetro.touch.xml.utils.XmlDomBuilder;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

/**
 * Builds jaxmpp elements for XmlBuilder; an XMLException is rethrown unchecked.
 */
public class TigaseClientXmlDomBuilder implements XmlDomBuilder<Element> {

    @Override
    public Element createElement(String name) {
        try {
            return ElementFactory.create(name);
        } catch (XMLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setAttribute(Element element, String name, String value) {
        try {
            element.setAttribute(name, value);
        } catch (XMLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setValue(Element element, String value) {
        try {
            element.setValue(value);
        } catch (XMLException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void appendChild(Element parent, Element child) {
        try {
            // Adds the child to the parent, in the order XmlBuilder calls this.
            parent.addChild(child);
        } catch (XMLException e) {
            throw new IllegalStateException(e);
        }
    }
}
