// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;

/** Login settings of a connection, kept as user properties of its session object. */
public class ConnectionConfiguration {

	public enum ConnectionType {
		socket
	}

	static final String USER_JID = "userJID";
	static final String PASSWORD = "password";
	static final String RESOURCE = "resource";
	static final String DOMAIN = "domainName";
	static final String SERVER_HOST = "socket#ServerHost";
	static final String SERVER_PORT = "socket#ServerPort";

	private final SessionObject sessionObject;

	ConnectionConfiguration(SessionObject sessionObject) {
		this.sessionObject = sessionObject;
	}

	public void setConnectionType(ConnectionType connectionType) {
	}

	public void setUserJID(String jid) {
		sessionObject.setUserProperty(USER_JID, jid == null ? null : BareJID.bareJIDInstance(jid));
	}

	public void setUserPassword(String password) {
		sessionObject.setUserProperty(PASSWORD, password);
	}

	public void setResource(String resource) {
		sessionObject.setUserProperty(RESOURCE, resource);
	}

	public void setDomain(String domain) {
		sessionObject.setUserProperty(DOMAIN, domain);
	}

	public void setServer(String server) {
		sessionObject.setUserProperty(SERVER_HOST, server);
	}

	public void setPort(int port) {
		sessionObject.setUserProperty(SERVER_PORT, port);
	}
}
