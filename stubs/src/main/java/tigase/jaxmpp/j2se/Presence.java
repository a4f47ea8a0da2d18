// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;

/** Enables presence handling on a connection. */
public class Presence {

	public static void initialize(Jaxmpp jaxmpp) throws JaxmppException {
		if (jaxmpp.getModulesManager().getModule(PresenceModule.class) == null) {
			jaxmpp.getModulesManager().register(new PresenceModule());
		}
	}
}
