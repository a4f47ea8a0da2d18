/*
 * Checks the invites history in MariaDB. A create call with the same session, nickname and status
 * as an existing row returns that row, now holding the newer room JID. A different status gives a
 * row of its own.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.persistence.PersistenceContext;
import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;

import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Invites history against MariaDB: one row per session, agent and status.
 */
public class ChatInvitesHistoryCommonServiceTest {

    private final ChatInvitesHistoryCommonService service = PersistenceContext.bean(ChatInvitesHistoryCommonService.class);

    @Test
    public void repeatedInviteReusesTheRowOfItsSessionAgentAndStatus() {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        // The first create for this new session adds a row.
        ChatInvitesHistoryEntity joined = service.createChatInvitesHistory("room@muc.chat.example", sessionId, "WEB",
                "{}", InvitationStatus.JOINED, "agent1", "client1", "tenant1");
        ChatInvitesHistoryEntity again = service.createChatInvitesHistory("room2@muc.chat.example", sessionId, "WEB",
                "{}", InvitationStatus.JOINED, "agent1", "client1", "tenant1");
        // Status LEFT does not match the JOINED row, so a separate row is created.
        ChatInvitesHistoryEntity left = service.createChatInvitesHistory("room2@muc.chat.example", sessionId, "WEB",
                "{}", InvitationStatus.LEFT, "agent1", "client1", "tenant1");

        assertEquals(joined.getId(), again.getId());
        ChatInvitesHistoryEntity stored = service.findOneBySessionIdAndNicknameAndStatus(sessionId, "agent1", InvitationStatus.JOINED);
        assertEquals("room2@muc.chat.example", stored.getRoomJid());
        assertEquals("tenant1", stored.getTenantId());
        assertNotEquals(joined.getId(), left.getId());
    }
}
