// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.j2se;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;

/**
 * Session properties (what the server handed out, cleared on each login) over user properties
 * (the settings, kept). getProperty looks in both, session first.
 */
class J2SESessionObject implements SessionObject {

	private final Map<String, Object> properties = new ConcurrentHashMap<>();
	private final Map<String, Object> userProperties = new ConcurrentHashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		final Object value = properties.get(key);
		return (T) (value != null ? value : userProperties.get(key));
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getUserProperty(String key) {
		return (T) userProperties.get(key);
	}

	@Override
	public SessionObject setProperty(String key, Object value) {
		put(properties, key, value);
		return this;
	}

	@Override
	public SessionObject setUserProperty(String key, Object value) {
		put(userProperties, key, value);
		return this;
	}

	private static void put(Map<String, Object> map, String key, Object value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	@Override
	public BareJID getUserBareJid() {
		return getUserProperty(ConnectionConfiguration.USER_JID);
	}

	void clearSession() {
		properties.clear();
	}

	@Override
	public String toString() {
		return "SessionObject" + properties + userProperties.keySet();
	}
}
