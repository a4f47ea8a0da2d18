/*
 * Checks how ChatSessionService picks a client's alive session: the newest session counts while it
 * is younger than the given period in milliseconds, and an older one is set to TERMINATED and is
 * then not returned at all. Every test makes fresh random ids, so runs against the shared database
 * do not see each other's rows.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.eventbus.SessionEvent;
import com.mimetro.touch.persistence.PersistenceContext;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;

import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Alive-session lookup of ChatSessionService against MariaDB (tenant "tenant1" of sql/data.sql).
 */
public class ChatSessionServiceTest {

    private static final String TENANT = "tenant1";

    /**
     * All tests take the service from the shared persistence context rather than building their
     * own.
     */
    private final ChatSessionService service = PersistenceContext.bean(ChatSessionService.class);

    private static String newId() {
        // Removing the dashes from a random UUID gives a 32-character hex id.
        return UUID.randomUUID().toString().replace("-", "");
    }

    @Test
    public void lastSessionIsAliveWithinThePeriod() {
        String clientId = "client-" + newId();
        service.createChatSession(newId(), TENANT, clientId, "room@muc.chat.example", "tbot@chat.example", "WEB");
        String latest = newId();
        service.createChatSession(latest, TENANT, clientId, "room@muc.chat.example", "tbot@chat.example", "WEB");

        // Two sessions exist for the client, and the later-created one is the answer.
        assertEquals(latest, service.getAliveSessionId(TENANT, clientId, 60_000));
    }

    @Test
    public void sessionOlderThanThePeriodIsTerminated() throws Exception {
        String clientId = "client-" + newId();
        String sessionId = newId();
        service.createChatSession(sessionId, TENANT, clientId, "room@muc.chat.example", "tbot@chat.example", "WEB");
        // The 20 ms sleep makes the session older than the 10 ms period used next.
        Thread.sleep(20);

        assertNull(service.getAliveSessionId(TENANT, clientId, 10));
        assertEquals(ChatSessionState.TERMINATED, service.getChatSession(sessionId).getState());
        // Once terminated, the session is not returned even with a one-minute period.
        assertNull(service.getAliveSessionId(TENANT, clientId, 60_000));
    }

    /** persistence-context.xml configures no EventBus, so the event has nowhere to go. */
    @Test
    public void chatEventWithoutEventBusIsSkipped() {
        // The test passes as long as this call throws nothing.
        service.submitChatEvent(new SessionEvent(newId(), "payload"));
    }
}
