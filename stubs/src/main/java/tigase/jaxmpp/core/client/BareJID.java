// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

/** A JID without resource: localpart@domain (localpart may be absent). */
public class BareJID implements Comparable<BareJID> {

	private final String localpart;
	private final String domain;
	private final String asString;

	private BareJID(String localpart, String domain) {
		this.localpart = localpart == null || localpart.isEmpty() ? null : localpart;
		this.domain = domain;
		this.asString = this.localpart == null ? domain : this.localpart + "@" + domain;
	}

	public static BareJID bareJIDInstance(String jid) {
		String s = jid;
		final int slash = s.indexOf('/');
		if (slash >= 0) {
			s = s.substring(0, slash);
		}
		final int at = s.indexOf('@');
		if (at >= 0) {
			return new BareJID(s.substring(0, at), s.substring(at + 1));
		}
		return new BareJID(null, s);
	}

	public static BareJID bareJIDInstance(String localpart, String domain) {
		return new BareJID(localpart, domain);
	}

	public String getLocalpart() {
		return localpart;
	}

	public String getDomain() {
		return domain;
	}

	@Override
	public String toString() {
		return asString;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BareJID && ((BareJID) o).asString.equalsIgnoreCase(asString);
	}

	@Override
	public int hashCode() {
		return asString.toLowerCase().hashCode();
	}

	@Override
	public int compareTo(BareJID o) {
		return asString.compareToIgnoreCase(o.asString);
	}
}
