// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.j2se;

import java.util.concurrent.Executor;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.XmppModulesManager;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * One XMPP client connection over TCP: login (SASL PLAIN, or ANONYMOUS without a user JID, or
 * in-band registration mode), stanzas in and out, IQ replies matched to their requests by id.
 * Handlers run on the executor set here (on the reader thread when none is set); stanzas reach the
 * modules one at a time, in the order they arrived.
 */
public class Jaxmpp {

	private final J2SESessionObject sessionObject = new J2SESessionObject();
	private final EventBus eventBus = new EventBus();
	private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(sessionObject);
	private final SocketConnector connector;
	private final XmppModulesManager modulesManager;
	private volatile Executor executor;

	public Jaxmpp() {
		final Context context = new Context() {
			@Override
			public SessionObject getSessionObject() {
				return sessionObject;
			}

			@Override
			public EventBus getEventBus() {
				return eventBus;
			}

			@Override
			public void send(Stanza stanza) throws JaxmppException {
				Jaxmpp.this.send(stanza);
			}

			@Override
			public void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
				Jaxmpp.this.send(stanza, callback);
			}
		};
		modulesManager = new XmppModulesManager(context);
		connector = new SocketConnector(this);
	}

	public void setExecutor(Executor executor) {
		this.executor = executor;
	}

	Executor getExecutor() {
		return executor;
	}

	J2SESessionObject session() {
		return sessionObject;
	}

	public SessionObject getProperties() {
		return sessionObject;
	}

	public SessionObject getSessionObject() {
		return sessionObject;
	}

	public ConnectionConfiguration getConnectionConfiguration() {
		return connectionConfiguration;
	}

	public XmppModulesManager getModulesManager() {
		return modulesManager;
	}

	public <T extends XmppModule> T getModule(Class<T> type) {
		return modulesManager.getModule(type);
	}

	public EventBus getEventBus() {
		return eventBus;
	}

	public Connector getConnector() {
		return connector;
	}

	/** Connects and logs in; returns once connected (or, in registration mode, once the form was asked for). */
	public void login() throws JaxmppException {
		login(true);
	}

	public void login(boolean sync) throws JaxmppException {
		connector.login(sync);
	}

	public void disconnect() throws JaxmppException {
		disconnect(true);
	}

	public void disconnect(boolean sync) throws JaxmppException {
		connector.disconnect(sync);
	}

	public void send(Stanza stanza) throws JaxmppException {
		connector.send(stanza);
	}

	/** Sends an IQ; the reply with its id goes to the callback, or onTimeout when none comes in time. */
	public void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
		connector.send(stanza, callback);
	}
}
