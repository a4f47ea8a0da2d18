// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.eventbus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Handlers by event class; fire hands an event to each handler of its class, on the calling thread. */
public class EventBus {

	private static final Logger LOG = Logger.getLogger(EventBus.class.getName());

	private final Map<Class<?>, List<EventHandler>> handlers = new ConcurrentHashMap<>();

	public <H extends EventHandler> void addHandler(Class<? extends JaxmppEvent<H>> type, H handler) {
		handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(handler);
	}

	public void remove(EventHandler handler) {
		for (List<EventHandler> list : handlers.values()) {
			list.remove(handler);
		}
	}

	@SuppressWarnings("unchecked")
	public void fire(JaxmppEvent<?> event) {
		final List<EventHandler> list = handlers.get(event.getClass());
		if (list == null) {
			return;
		}
		for (EventHandler handler : list) {
			try {
				((JaxmppEvent<EventHandler>) event).dispatch(handler);
			} catch (Throwable e) {
				LOG.log(Level.WARNING, "Event handler failed on " + event.getClass().getSimpleName(), e);
			}
		}
	}
}
