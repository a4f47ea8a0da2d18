// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

public class IQ extends Stanza {

	public IQ(Element element) throws XMLException {
		super(element);
	}

	public static IQ create() throws XMLException {
		return new IQ(ElementFactory.create("iq"));
	}
}
