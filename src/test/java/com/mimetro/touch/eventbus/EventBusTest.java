/*
 * Checks the event bus's dispatch rules. Handlers run in the order they were added, on the
 * submitting thread, and each one's optional filter decides whether it runs. An exception in one
 * handler goes to that handler's onError and does not stop the rest. A handler added from another
 * thread during a submit is not called for that event, and the handlers already registered still
 * run. Recording collects its calls in a shared list whose string form is asserted.
 */
package com.mimetro.touch.eventbus;

import com.mimetro.touch.persistence.cassandra.model.ChatEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventBusTest {

    /** The type filter matches the exact class only, not a subclass. */
    @Test
    public void payloadTypeIsExact() {
        // The anonymous subclass has a class of its own, so an exact-class filter for ChatEvent
        // rejects it.
        ChatEvent subclass = new ChatEvent() { };
        assertFalse(EventFilters.withPayloadType(ChatEvent.class).accept(new Event(subclass)));
        // or accepts when any filter does: the String filter rejects this event and the ChatEvent
        // filter accepts it.
        assertTrue(EventFilters.or(EventFilters.withPayloadType(String.class), EventFilters.withPayloadType(ChatEvent.class)).accept(new Event(new ChatEvent())));
    }

    /** A failing handler goes to its onError and the bus goes on with the next one; a filtered-out handler does not run. */
    @Test
    public void failingHandlerDoesNotStopTheOthers() {
        List<String> calls = new ArrayList<>();
        EventBus bus = new EventBus();
        // Throws IllegalStateException with its name as the message, so onError records "onError
        // failing".
        bus.addHandler(new Recording(calls, "failing", null, true));
        bus.addHandler(new Recording(calls, "strings-only", EventFilters.withPayloadType(String.class), false));
        bus.addHandler(new Recording(calls, "all", null, false));
        bus.submitEvent(new SessionEvent("s1", event("AGENT_JOINED")));
        // "strings-only" never appears, so its filter rejected this event; "all" still runs after
        // the failure.
        assertEquals("[failing, onError failing, all]", calls.toString());
    }

    /** A handler added on another thread while an event is submitted does not stop the handlers registered before it. */
    @Test
    public void handlerAddedOnAnotherThreadDuringSubmit() {
        List<String> calls = new ArrayList<>();
        EventBus bus = new EventBus();
        bus.addHandler(new EventHandler() {
            @Override
            protected void doProcess(Event event) {
                calls.add("adding");
                // join waits until the other thread has finished adding, so the addition surely
                // happens while this submit is under way. The expected "[adding, second]" shows
                // that "added" is not called for this event.
                Thread other = new Thread(() -> bus.addHandler(new Recording(calls, "added", null, false)));
                other.start();
                try {
                    other.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        bus.addHandler(new Recording(calls, "second", null, false));
        bus.submitEvent(new SessionEvent("s1", event("AGENT_JOINED")));
        assertEquals("[adding, second]", calls.toString());
    }

    private static ChatEvent event(String name) {
        ChatEvent event = new ChatEvent();
        event.setName(name);
        return event;
    }

    /**
     * Appends its name each time it runs and, when fail is set, then throws; a null filter lets
     * every event through, as "all" shows.
     */
    private static class Recording extends EventHandler {
        private final List<String> calls;
        private final String name;
        private final boolean fail;

        Recording(List<String> calls, String name, EventFilter filter, boolean fail) {
            super(filter);
            this.calls = calls;
            this.name = name;
            this.fail = fail;
        }

        @Override
        protected void doProcess(Event event) {
            calls.add(name);
            if (fail) {
                throw new IllegalStateException(name);
            }
        }

        @Override
        protected void onError(Exception e, Event event) {
            calls.add("onError " + e.getMessage());
        }
    }
}
