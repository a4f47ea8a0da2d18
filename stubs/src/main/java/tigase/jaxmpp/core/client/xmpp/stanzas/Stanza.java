// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import java.util.List;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

/** A stanza (iq, message or presence) wrapping its element; element methods act on that element. */
public class Stanza implements Element {

	private final Element element;

	protected Stanza(Element element) {
		this.element = element instanceof Stanza ? ((Stanza) element).getWrappedElement() : element;
	}

	/** Wraps the element in the stanza class its name calls for. */
	public static Stanza create(Element element) throws XMLException {
		final String name = element.getName();
		if ("iq".equals(name)) {
			return new IQ(element);
		} else if ("message".equals(name)) {
			return new Message(element);
		} else if ("presence".equals(name)) {
			return new Presence(element);
		}
		return new Stanza(element);
	}

	public static Message createMessage() throws XMLException {
		return new Message(ElementFactory.create("message"));
	}

	public Element getWrappedElement() {
		return element;
	}

	public JID getFrom() throws XMLException {
		final String from = element.getAttribute("from");
		return from == null ? null : JID.jidInstance(from);
	}

	public void setFrom(JID jid) throws XMLException {
		setJidAttribute("from", jid);
	}

	public JID getTo() throws XMLException {
		final String to = element.getAttribute("to");
		return to == null ? null : JID.jidInstance(to);
	}

	public void setTo(JID jid) throws XMLException {
		setJidAttribute("to", jid);
	}

	private void setJidAttribute(String name, JID jid) throws XMLException {
		if (jid == null) {
			element.removeAttribute(name);
		} else {
			element.setAttribute(name, jid.toString());
		}
	}

	public String getId() throws XMLException {
		return element.getAttribute("id");
	}

	public void setId(String id) throws XMLException {
		element.setAttribute("id", id);
	}

	public StanzaType getType() throws XMLException {
		final String type = element.getAttribute("type");
		try {
			return type == null ? null : StanzaType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public void setType(StanzaType type) throws XMLException {
		if (type == null) {
			element.removeAttribute("type");
		} else {
			element.setAttribute("type", type.name());
		}
	}

	@Override
	public Element addChild(Element child) throws XMLException {
		return element.addChild(child);
	}

	@Override
	public Element findChild(String[] path) throws XMLException {
		return element.findChild(path);
	}

	@Override
	public String getAsString() throws XMLException {
		return element.getAsString();
	}

	@Override
	public String getAttribute(String name) throws XMLException {
		return element.getAttribute(name);
	}

	@Override
	public List<Element> getChildren() throws XMLException {
		return element.getChildren();
	}

	@Override
	public List<Element> getChildren(String name) throws XMLException {
		return element.getChildren(name);
	}

	@Override
	public Element getChildrenNS(String name, String xmlns) throws XMLException {
		return element.getChildrenNS(name, xmlns);
	}

	@Override
	public Element getFirstChild() throws XMLException {
		return element.getFirstChild();
	}

	@Override
	public Element getFirstChild(String name) throws XMLException {
		return element.getFirstChild(name);
	}

	@Override
	public String getName() throws XMLException {
		return element.getName();
	}

	@Override
	public String getValue() throws XMLException {
		return element.getValue();
	}

	@Override
	public String getXMLNS() throws XMLException {
		return element.getXMLNS();
	}

	@Override
	public void removeAttribute(String name) throws XMLException {
		element.removeAttribute(name);
	}

	@Override
	public void setAttribute(String name, String value) throws XMLException {
		element.setAttribute(name, value);
	}

	@Override
	public void setValue(String value) throws XMLException {
		element.setValue(value);
	}

	@Override
	public void setXMLNS(String xmlns) throws XMLException {
		element.setXMLNS(xmlns);
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
