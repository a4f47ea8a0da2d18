// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.stanzas;

/** Values of a stanza's type attribute. */
public enum StanzaType {
	chat,
	error,
	get,
	groupchat,
	headline,
	normal,
	probe,
	result,
	set,
	subscribe,
	subscribed,
	unavailable,
	unsubscribe,
	unsubscribed
}
