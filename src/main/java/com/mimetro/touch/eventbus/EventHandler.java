/*
 * Base for event handlers: process applies an optional filter, then runs doProcess and routes its
 * exceptions to onError.
 */
package com.mimetro.touch.eventbus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EventHandler {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private EventFilter eventFilter;

    public EventHandler() {
    }

    public EventHandler(EventFilter eventFilter) {
        this.eventFilter = eventFilter;
    }

    public EventFilter getEventFilter() {
        return eventFilter;
    }

    public void setEventFilter(EventFilter eventFilter) {
        this.eventFilter = eventFilter;
    }

    protected abstract void doProcess(Event event);

    /**
     * The default ignores the exception; override it to log or rethrow.
     */
    protected void onError(Exception e, Event event) {
    }

    public void process(Event event) {
        // A null filter accepts every event; the filter runs outside the try, so an exception it
        // throws reaches the caller of process.
        if (eventFilter == null || eventFilter.accept(event)) {
            try {
                log.debug("processing event in event handler {}", this.getClass());
                doProcess(event);
            } catch (Exception e) {
                onError(e, event);
            }
        }
    }

}
