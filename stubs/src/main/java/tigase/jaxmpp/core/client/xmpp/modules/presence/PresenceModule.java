// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/** Sends the user's own presence. */
public class PresenceModule extends AbstractStanzaModule<Presence> {

	@Override
	public Criteria getCriteria() {
		return null;
	}

	@Override
	public String[] getFeatures() {
		return null;
	}

	@Override
	public void process(Presence stanza) throws JaxmppException {
	}

	public void sendInitialPresence() throws JaxmppException {
		write(Presence.create());
	}

	/** Show online (or null) sends no show element; null status and priority are left out. */
	public void setPresence(Presence.Show show, String status, Integer priority) throws JaxmppException {
		final Presence presence = Presence.create();
		if (show != null && show != Presence.Show.online && show != Presence.Show.offline) {
			addChild(presence, "show", show.name());
		}
		if (status != null) {
			addChild(presence, "status", status);
		}
		if (priority != null) {
			addChild(presence, "priority", priority.toString());
		}
		write(presence);
	}

	private static void addChild(Presence presence, String name, String value) throws XMLException {
		presence.addChild(ElementFactory.create(name)).setValue(value);
	}
}
