package com.mimetro.touch.service;

import com.mimetro.touch.persistence.model.ChatSessionEntity;

import java.util.List;

/** Service that is responsible for managing chat sessions */
public interface ChatSessionService {

    /**
     * Creates new chat session
     *
     * @param sessionId session id
     * @param tenantId tenant id
     * @param clientId client id
     * @return created chat session
     */
    ChatSessionEntity createChatSession(final String sessionId, final String tenantId, final String clientId);

    /**
     * Creates new chat session with a chatroom jid
     *
     * @param sessionId session id
     * @param tenantId tenant id
     * @param clientId client id
     * @param chatroomJid chatroom jid
     * @return created chat session
     */
    ChatSessionEntity createChatSession(final String sessionId, final String tenantId, final String clientId, final String chatroomJid);

    /**
     * Retrieves chat session by session id
     *
     * @param sessionId session id
     * @return chat session
     */
    ChatSessionEntity getChatSession(final String sessionId);

    /**
     * Retrieves chat sessions by tenant id and client id
     *
     * @param tenantId tenant id
     * @param clientId client id
     * @return chat sessions
     */
    List<ChatSessionEntity> getChatSessions(final String tenantId, final String clientId);

    /**
     * Retrieves last chat session
     *
     * @param tenantId tenant id
     * @param clientId client id
     * @return chat session
     */
    ChatSessionEntity getLastChatSession(final String tenantId, final String clientId);

    /**
     * Terminates existing chat session
     *
     * @param sessionId session id
     * @return terminated chat session
     */
    ChatSessionEntity terminateChatSession(final String sessionId);

    /**
     * Deletes existing chat session
     *
     * @param sessionId session id
     */
    void deleteChatSession(final String sessionId);

    /**
     * Updates user metadata for chat session
     *
     * @param sessionId session id
     * @param userMetaData user meta-data
     */
    void updateUserMetaData(final String sessionId, final String userMetaData);
}
