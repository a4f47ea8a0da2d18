package com.mimetro.touch.eventbus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple EventBus implementation.
 */
public class EventBus {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private List<EventHandler> eventHandlers = Collections.synchronizedList(new ArrayList<EventHandler>());

    public void addHandler(EventHandler eventHandler) {
        log.info("Registering handler {}", eventHandler.getClass());
        this.eventHandlers.add(eventHandler);
    }

    /**
     * Removes only the first matching registration and returns false if none was found.
     */
    public boolean removeHandler(EventHandler eventHandler) {
        return this.eventHandlers.remove(eventHandler);
    }

    /**
     * Handlers run one after another on the caller's thread, in the order they were registered. A
     * handler added twice runs twice. The handlers registered when the event is submitted run;
     * handlers added or removed meanwhile take effect from the next event.
     */
    public void submitEvent(Event event) {
        for (EventHandler handler : new ArrayList<>(eventHandlers)) {
            // An exception thrown by a handler's filter is not caught, so it stops the remaining
            // handlers.
            handler.process(event);
        }
    }

}
