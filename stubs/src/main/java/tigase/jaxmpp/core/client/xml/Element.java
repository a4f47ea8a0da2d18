// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xml;

import java.util.List;

/** An XML element: name, namespace, attributes, text value and child elements. */
public interface Element {

	Element addChild(Element child) throws XMLException;

	Element findChild(String[] path) throws XMLException;

	String getAsString() throws XMLException;

	String getAttribute(String name) throws XMLException;

	List<Element> getChildren() throws XMLException;

	List<Element> getChildren(String name) throws XMLException;

	Element getChildrenNS(String name, String xmlns) throws XMLException;

	Element getFirstChild() throws XMLException;

	Element getFirstChild(String name) throws XMLException;

	String getName() throws XMLException;

	String getValue() throws XMLException;

	String getXMLNS() throws XMLException;

	void removeAttribute(String name) throws XMLException;

	void setAttribute(String name, String value) throws XMLException;

	void setValue(String value) throws XMLException;

	void setXMLNS(String xmlns) throws XMLException;
}
