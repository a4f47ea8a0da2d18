/*
 * Checks, one handler filter at a time, which events each chat-event handler accepts. Each case
 * builds a ChatEvent that carries only a name, and passes it either wrapped in a SessionEvent or
 * as the payload of a plain Event.
 */
package com.mimetro.touch.tbot.event;

import com.mimetro.touch.eventbus.Event;
import com.mimetro.touch.eventbus.EventFilter;
import com.mimetro.touch.eventbus.SessionEvent;
import com.mimetro.touch.persistence.cassandra.model.ChatEvent;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which events each chat-event handler takes, by its own filter. */
public class EventHandlerFiltersTest {

    @Test
    public void storesTakeEveryChatEventAndNothingElse() {
        // Both store handlers get the same two checks: a session event that carries a ChatEvent is
        // accepted, and a plain event with a string payload is refused.
        for (EventFilter filter : new EventFilter[] {new CassandraChatEventHandler().getEventFilter(), new KafkaChatEventHandler().getEventFilter()}) {
            assertTrue(filter.accept(new SessionEvent("s1", event("CLIENT_JOINED"))));
            assertFalse(filter.accept(new Event("not a chat event")));
        }
    }

    /** The name condition runs only on ChatEvent payloads, so another payload is refused without a ClassCastException. */
    @Test
    public void leadHandlerTakesOnlyTenantLeads() {
        EventFilter filter = new TenantLeadEventHandler().getEventFilter();
        assertTrue(filter.accept(new SessionEvent("s1", event("TENANT_LEAD"))));
        assertFalse(filter.accept(new SessionEvent("s1", event("CLIENT_JOINED"))));
        // The payload is the string "TENANT_LEAD" rather than a ChatEvent, so the filter has to
        // refuse it even though the text matches.
        assertFalse(filter.accept(new Event("TENANT_LEAD")));
    }

    private static ChatEvent event(String name) {
        ChatEvent event = new ChatEvent();
        event.setName(name);
        return event;
    }
}
