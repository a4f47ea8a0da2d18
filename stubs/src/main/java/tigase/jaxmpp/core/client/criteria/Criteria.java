// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.criteria;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;

/** Decides whether a module handles an element. */
public interface Criteria {

	Criteria add(Criteria criteria);

	boolean match(Element element) throws XMLException;
}
