// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Message extends Stanza {

	public Message(Element element) throws XMLException {
		super(element);
	}

	public static Message create() throws XMLException {
		return new Message(ElementFactory.create("message"));
	}

	public static Message createMessage() throws XMLException {
		return create();
	}

	public String getBody() throws XMLException {
		return childText("body");
	}

	public void setBody(String body) throws XMLException {
		setChildText("body", body);
	}

	public void setSubject(String subject) throws XMLException {
		setChildText("subject", subject);
	}

	private String childText(String name) throws XMLException {
		final Element child = getWrappedElement().getFirstChild(name);
		return child == null ? null : child.getValue();
	}

	private void setChildText(String name, String text) throws XMLException {
		Element child = getWrappedElement().getFirstChild(name);
		if (child == null) {
			if (text == null) {
				return;
			}
			child = getWrappedElement().addChild(ElementFactory.create(name));
		}
		child.setValue(text);
	}
}
