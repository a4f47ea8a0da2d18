// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

/** A full or bare JID: localpart@domain/resource. */
public class JID implements Comparable<JID> {

	private final BareJID bareJid;
	private final String resource;

	private JID(BareJID bareJid, String resource) {
		this.bareJid = bareJid;
		this.resource = resource == null || resource.isEmpty() ? null : resource;
	}

	public static JID jidInstance(String jid) {
		final int slash = jid.indexOf('/');
		if (slash >= 0) {
			return new JID(BareJID.bareJIDInstance(jid.substring(0, slash)), jid.substring(slash + 1));
		}
		return new JID(BareJID.bareJIDInstance(jid), null);
	}

	public static JID jidInstance(BareJID bareJid) {
		return new JID(bareJid, null);
	}

	public static JID jidInstance(BareJID bareJid, String resource) {
		return new JID(bareJid, resource);
	}

	public BareJID getBareJid() {
		return bareJid;
	}

	public String getLocalpart() {
		return bareJid.getLocalpart();
	}

	public String getDomain() {
		return bareJid.getDomain();
	}

	public String getResource() {
		return resource;
	}

	@Override
	public String toString() {
		return resource == null ? bareJid.toString() : bareJid + "/" + resource;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof JID)) {
			return false;
		}
		final JID other = (JID) o;
		return bareJid.equals(other.bareJid)
			&& (resource == null ? other.resource == null : resource.equals(other.resource));
	}

	@Override
	public int hashCode() {
		return bareJid.hashCode() * 31 + (resource == null ? 0 : resource.hashCode());
	}

	@Override
	public int compareTo(JID o) {
		return toString().compareToIgnoreCase(o.toString());
	}
}
