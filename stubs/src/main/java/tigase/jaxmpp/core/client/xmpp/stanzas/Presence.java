// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;

public class Presence extends Stanza {

	/** Availability of an entity: the show element, online when absent, offline when unavailable. */
	public enum Show {
		offline,
		xa,
		dnd,
		away,
		online,
		chat
	}

	public Presence(Element element) throws XMLException {
		super(element);
	}

	public static Presence create() throws XMLException {
		return new Presence(ElementFactory.create("presence"));
	}

	public Show getShow() throws XMLException {
		if (getType() == StanzaType.unavailable) {
			return Show.offline;
		}
		final Element show = getWrappedElement().getFirstChild("show");
		if (show == null || show.getValue() == null) {
			return Show.online;
		}
		try {
			return Show.valueOf(show.getValue().trim());
		} catch (IllegalArgumentException e) {
			return Show.online;
		}
	}
}
