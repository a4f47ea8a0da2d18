// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client;

/** A module of a connection: it handles the incoming stanzas that its criteria match. */
public interface XmppModule {

	tigase.jaxmpp.core.client.criteria.Criteria getCriteria();

	String[] getFeatures();
}
