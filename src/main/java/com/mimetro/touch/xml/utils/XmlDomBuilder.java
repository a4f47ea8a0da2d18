package com.mimetro.touch.xml.utils;

/**
 * The DOM operations XmlBuilder needs, for one element type E. Implementations throw only
 * unchecked exceptions, so builders can be used inside lambdas.
 */
public interface XmlDomBuilder<E> {

    E createElement(String name);

    void setAttribute(E element, String name, String value);

    void setValue(E element, String value);

    void appendChild(E parent, E child);
}
