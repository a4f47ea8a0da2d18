package com.mimetro.touch.service;

import com.mimetro.touch.eventbus.SessionEvent;
import com.mimetro.touch.persistence.model.ChatSessionEntity;

import java.util.List;

/**
 * Chat session lifecycle for a user talking to a bot.
 */
public interface ChatSessionService {
    /**
     * Each createChatSession overload adds optional data: user metadata, then device metadata and
     * an agent.
     */
    ChatSessionEntity createChatSession(String userId, String botId, String departmentId);

    ChatSessionEntity createChatSession(String userId, String botId, String departmentId, String userMetaData);

    ChatSessionEntity createChatSession(String userId, String botId, String departmentId, String userMetaData,
                                        String metaData, String agentId);

    ChatSessionEntity getChatSession(String sessionId);

    List<ChatSessionEntity> getChatSessions(String userId, String botId);

    ChatSessionEntity getLastChatSession(String userId, String botId);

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

    void updateBotJidAndDevice(String sessionId, String botJid, String metaData);

    /**
     * Terminates every session of the user and returns them.
     */
    List<ChatSessionEntity> terminateAllSessions(String userId);

    String getAliveSessionId(String userJid, String tenantId, long duration);

    void submitChatEvent(SessionEvent event);
}
