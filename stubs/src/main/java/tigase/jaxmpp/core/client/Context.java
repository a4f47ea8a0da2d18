// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** What a module sees of its connection. */
public interface Context {

	SessionObject getSessionObject();

	EventBus getEventBus();

	void send(Stanza stanza) throws JaxmppException;

	void send(Stanza stanza, AsyncCallback callback) throws JaxmppException;
}
