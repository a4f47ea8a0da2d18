package com.mimetro.touch.xml.utils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Fluent builder of an element tree. "create" methods add to the current element (the top of the
 * stack); the "AndPush" ones then make the new element current, and popCurrentElement returns to
 * its parent. Attribute maps may be null; their keys and values are written with toString, in the
 * map's order.
 */
public class XmlBuilder<E> {

    private final XmlDomBuilder<E> domBuilder;
    private final Deque<E> elements = new ArrayDeque<>();
    private E rootElement;

    public XmlBuilder(XmlDomBuilder<E> domBuilder) {
        this.domBuilder = domBuilder;
    }

    /**
     * On an empty builder the element becomes the root; later calls add it to the current element.
     */
    public XmlBuilder<E> createAndPush(String name, Map<?, ?> attributes) {
        E element = createElement(name, null, attributes);
        if (rootElement == null) {
            rootElement = element;
        } else {
            domBuilder.appendChild(elements.peek(), element);
        }
        elements.push(element);
        return this;
    }

    public XmlBuilder<E> createChildAndPush(String name, Map<?, ?> attributes) {
        return createChildAndPush(name, null, attributes);
    }

    public XmlBuilder<E> createChildAndPush(String name, String value, Map<?, ?> attributes) {
        E element = createElement(name, value, attributes);
        domBuilder.appendChild(elements.peek(), element);
        elements.push(element);
        return this;
    }

    public XmlBuilder<E> createChild(String name, Map<?, ?> attributes) {
        return createChild(name, null, attributes);
    }

    public XmlBuilder<E> createChild(String name, String value, Map<?, ?> attributes) {
        domBuilder.appendChild(elements.peek(), createElement(name, value, attributes));
        return this;
    }

    public XmlBuilder<E> createChildIfNotNull(String name, String value) {
        return value == null ? this : createChild(name, value, null);
    }

    /**
     * One child per value, all with the same name; a null array adds none.
     */
    public XmlBuilder<E> createChildren(String name, String[] values) {
        if (values != null) {
            for (String value : values) {
                createChild(name, value, null);
            }
        }
        return this;
    }

    public XmlBuilder<E> popCurrentElement() {
        elements.pop();
        return this;
    }

    public XmlBuilder<E> setAttribute(String name, String value) {
        domBuilder.setAttribute(elements.peek(), name, value);
        return this;
    }

    /**
     * The root, whichever element is current.
     */
    public E getRootElement() {
        return rootElement;
    }

    private E createElement(String name, String value, Map<?, ?> attributes) {
        E element = domBuilder.createElement(name);
        if (attributes != null) {
            attributes.forEach((key, attributeValue) ->
                domBuilder.setAttribute(element, key.toString(), attributeValue.toString()));
        }
        if (value != null) {
            domBuilder.setValue(element, value);
        }
        return element;
    }
}
