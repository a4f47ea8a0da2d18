// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;

/** The one-to-one conversation a message belongs to. */
public class Chat {

	private final JID jid;

	Chat(JID jid) {
		this.jid = jid;
	}

	public JID getJid() {
		return jid;
	}
}
