// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xml;

public class ElementFactory {

	public static Element create(String name) throws XMLException {
		return new DefaultElement(name);
	}
}
