// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/** One occupant of a room, as its latest presence from the room tells. */
public class Occupant {

	private volatile Presence presence;

	Occupant(Presence presence) {
		this.presence = presence;
	}

	void setPresence(Presence presence) {
		this.presence = presence;
	}

	public Presence getPresence() {
		return presence;
	}

	public String getNickname() throws XMLException {
		return presence.getFrom().getResource();
	}

	/** The affiliation of the room's item element (owner, admin, member, outcast or none). */
	public String getAffiliation() {
		return itemAttribute("affiliation");
	}

	/** The role of the room's item element (moderator, participant, visitor or none). */
	public String getRole() {
		return itemAttribute("role");
	}

	private String itemAttribute(String name) {
		try {
			final Element x = presence.getChildrenNS("x", MucModule.MUC_USER_XMLNS);
			final Element item = x == null ? null : x.getFirstChild("item");
			final String value = item == null ? null : item.getAttribute(name);
			return value == null ? "none" : value;
		} catch (XMLException e) {
			return "none";
		}
	}
}
