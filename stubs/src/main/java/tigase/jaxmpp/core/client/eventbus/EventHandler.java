// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.eventbus;

/** Marker of every event handler interface. */
public interface EventHandler {
}
