// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.eventbus;

import tigase.jaxmpp.core.client.SessionObject;

/** An event of one connection, handed to the handlers registered for its class. */
public abstract class JaxmppEvent<H extends EventHandler> {

	protected final SessionObject sessionObject;

	protected JaxmppEvent(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	protected abstract void dispatch(H handler) throws Exception;
}
