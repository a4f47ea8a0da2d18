package com.mimetro.touch.eventbus;

/**
 * Used by EventHandler to decide whether an event reaches doProcess.
 */
public interface EventFilter {

    /**
     * Returns true/false if the event matches/doesn't match with this filter
     */
    boolean accept(Event e);

}
