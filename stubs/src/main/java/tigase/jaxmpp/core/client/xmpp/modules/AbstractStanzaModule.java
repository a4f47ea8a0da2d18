// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** A module handling the incoming stanzas its criteria match, one at a time through process(). */
public abstract class AbstractStanzaModule<T extends Stanza> implements XmppModule {

	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public abstract void process(T stanza) throws JaxmppException;

	protected void write(Stanza stanza) throws JaxmppException {
		context.send(stanza);
	}

	protected void fireEvent(JaxmppEvent<?> event) {
		context.getEventBus().fire(event);
	}
}
