package com.mimetro.touch.service;

import com.mimetro.touch.eventbus.SessionEvent;
import com.mimetro.touch.persistence.model.ChatSessionEntity;

import java.util.List;

/**
 * Chat session lifecycle for a user talking to a bot.
 */
public interface ChatSessionService {
    /**
     * Each createChatSession overload adds optional data: the chatroom JID, then the bot JID and
     * the client type.
     */
    ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId);

    ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId, String chatroomJid);

    ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId, String chatroomJid,
                                        String botJid, String clientType);

    ChatSessionEntity getChatSession(String sessionId);

    List<ChatSessionEntity> getChatSessions(String tenantId, String clientId);

    ChatSessionEntity getLastChatSession(String tenantId, String clientId);

    /**
     * We do not remove the session.
     * Just sets the state to terminated and sets new stop date.
     *
     * @param sessionId session to terminate
     * @return terminated session
     */
    ChatSessionEntity terminateChatSession(String sessionId);

    void deleteChatSession(String sessionId);

    void updateUserMetaData(String sessionId, String userMetaData);

    void updateBotJid(String sessionId, String botJid);

    void updateBotJidAndDevice(String sessionId, String botJid, String clientType);

    /**
     * Terminates every session of the client and returns them.
     */
    List<ChatSessionEntity> terminateAllSessions(String clientId);

    String getAliveSessionId(String tenantId, String clientId, long inactivityPeriod);

    void submitChatEvent(SessionEvent event);
}
