// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

/** Properties of one connection: user settings and what the server handed out during login. */
public interface SessionObject {

	<T> T getProperty(String key);

	<T> T getUserProperty(String key);

	SessionObject setProperty(String key, Object value);

	SessionObject setUserProperty(String key, Object value);

	BareJID getUserBareJid();
}
