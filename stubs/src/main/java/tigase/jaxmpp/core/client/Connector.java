// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.xml.Element;

/** The transport of a connection. */
public interface Connector {

	enum State {
		connected,
		connecting,
		disconnected,
		disconnecting
	}

	State getState();

	/** Told of every element that arrives on the stream. */
	interface StanzaReceivedHandler extends EventHandler {

		void onStanzaReceived(SessionObject sessionObject, Element stanza);

		class StanzaReceivedEvent extends JaxmppEvent<StanzaReceivedHandler> {

			private final Element stanza;

			public StanzaReceivedEvent(SessionObject sessionObject, Element stanza) {
				super(sessionObject);
				this.stanza = stanza;
			}

			@Override
			protected void dispatch(StanzaReceivedHandler handler) {
				handler.onStanzaReceived(sessionObject, stanza);
			}
		}
	}
}
