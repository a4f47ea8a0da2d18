/*
 * Creates, reads, terminates, deletes and annotates chat sessions through the chat session
 * repository, and the class-level transaction wraps each public method. Every operation that
 * targets one session goes through findOne, which rejects an empty id and turns a missing row into
 * EntityNotFoundException, so callers get an exception rather than null. Creation checks the
 * tenant against the tenant repository before saving a new ACTIVE session. The list and
 * last-session queries pass their arguments straight to the repository without checks.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.exception.BadRequestException;
import com.mimetro.touch.exception.EntityNotFoundException;
import com.mimetro.touch.persistence.model.ChatSessionEntity;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;
import com.mimetro.touch.persistence.repository.ChatSessionRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.persistence.repository.specification.ChatSessionSpecs;
import com.mimetro.touch.service.ChatSessionService;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/** Default implementation for {@link ChatSessionService} */
@Service
@Transactional
public class ChatSessionServiceImpl implements ChatSessionService {

    @Autowired
    private ChatSessionRepository chatSessionRepository;
    @Autowired
    private TenantRepository tenantRepository;

    @Override
    public ChatSessionEntity createChatSession(final String sessionId, final String tenantId, final String clientId) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }

        if (Strings.isNullOrEmpty(tenantId)) {
            throw new BadRequestException("tenantId is null or empty");
        }

        // This check runs before the clientId check, so a request with an unknown tenant and an
        // empty clientId fails with the tenant error after one repository call.
        if (!tenantRepository.exists(tenantId)) {
            throw new BadRequestException("tenant with specified id does not exist");
        }

        if (Strings.isNullOrEmpty(clientId)) {
            throw new BadRequestException("clientId is null or empty");
        }

        ChatSessionEntity session = new ChatSessionEntity();
        session.setSessionId(sessionId);
        session.setTenantId(tenantId);
        session.setClientId(clientId);
        // A new session starts ACTIVE, and no endedDate is set here.
        session.setState(ChatSessionState.ACTIVE);

        return chatSessionRepository.save(session);
    }

    @Override
    public ChatSessionEntity createChatSession(final String sessionId, final String tenantId, final String clientId, final String chatroomJid) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }

        if (Strings.isNullOrEmpty(tenantId)) {
            throw new BadRequestException("tenantId is null or empty");
        }

        if (!tenantRepository.exists(tenantId)) {
            throw new BadRequestException("tenant with specified id does not exist");
        }

        if (Strings.isNullOrEmpty(clientId)) {
            throw new BadRequestException("clientId is null or empty");
        }

        ChatSessionEntity session = new ChatSessionEntity();
        session.setSessionId(sessionId);
        session.setTenantId(tenantId);
        session.setClientId(clientId);
        session.setState(ChatSessionState.ACTIVE);
        session.setChatroomJid(chatroomJid);

        return chatSessionRepository.save(session);
    }

    @Override
    public ChatSessionEntity getChatSession(final String sessionId) {
        return findOne(sessionId);
    }

    @Override
    public ChatSessionEntity terminateChatSession(final String sessionId) {
        ChatSessionEntity toTerminate = findOne(sessionId);
        toTerminate.setState(ChatSessionState.TERMINATED);
        // Stamps the end with the current time, so calling this again on a terminated session
        // overwrites endedDate with a later time.
        toTerminate.setEndedDate(new Date());
        return chatSessionRepository.save(toTerminate);
    }

    @Override
    public void deleteChatSession(final String sessionId) {
        // Loading first means an unknown id raises EntityNotFoundException before any delete is
        // attempted.
        ChatSessionEntity entity = findOne(sessionId);
        chatSessionRepository.delete(entity);
    }

    @Override
    public void updateUserMetaData(final String sessionId, final String userMetaData) {
        ChatSessionEntity entity = findOne(sessionId);
        entity.setUserMeta(userMetaData);
        chatSessionRepository.save(entity);
    }

    /**
     * Retrieves chat session entity by id. Throws {@link BadRequestException} if id is
     * null or empty. Throws {@link EntityNotFoundException} if chat session was not found.
     *
     * @param sessionId chat session id
     * @return chat session object
     */
    private ChatSessionEntity findOne(final String sessionId) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }

        // Looks the session up by a sessionId specification rather than by primary key. With
        // JpaSpecificationExecutor, more than one matching row raises an exception instead of
        // returning one of them.
        ChatSessionEntity entity = chatSessionRepository.findOne(Specifications.where(ChatSessionSpecs.sessionId(sessionId)));
        if (entity == null) {
            throw new EntityNotFoundException(sessionId, ChatSessionEntity.class);
        }
        return entity;
    }

    @Override
    public List<ChatSessionEntity> getChatSessions(final String tenantId, final String clientId) {
        return chatSessionRepository.findAll(Specifications.where(ChatSessionSpecs.tenantId(tenantId)).and(ChatSessionSpecs.clientId(clientId)));
    }

    @Override
    public ChatSessionEntity getLastChatSession(final String tenantId, final String clientId) {
        // The derived query sorts by startedDate, newest first, and returns only the top row, or
        // null when the tenant and client have no sessions.
        return chatSessionRepository.findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(tenantId, clientId);
    }
}
