/*
 * Manages chat session rows through JPA repositories and hands session events to an optional
 * EventBus. The creation overloads validate the ids, confirm the tenant exists and save a new
 * session in ACTIVE state. Lookups, updates, termination and deletion share findOne, which throws
 * when the id is empty or no row matches. getAliveSessionId combines the newest-session lookup
 * with a start-time window. It ends an expired ACTIVE session as a side effect.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.eventbus.EventBus;
import com.mimetro.touch.eventbus.SessionEvent;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.jpa.domain.Specifications;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ChatSessionServiceImpl implements ChatSessionService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private ChatSessionRepository chatSessionRepository;

    /**
     * With required = false this field stays null when no EventBus bean exists. In that case
     * submitChatEvent drops events without error.
     */
    @Autowired(required = false)
    private EventBus eventBus;

    @Autowired
    private TenantRepository tenantRepository;

    @Override
    public ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }
        if (Strings.isNullOrEmpty(tenantId)) {
            throw new BadRequestException("tenantId is null or empty");
        }
        // The tenant lookup runs before the clientId check. A request with an unknown tenant and
        // an empty clientId therefore reports the tenant error, at the cost of a database call.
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

        return chatSessionRepository.save(session);
    }

    /**
     * Repeats the same four checks as the three-argument overload and also stores the chatroom
     * JID, which is not validated.
     */
    @Override
    public ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId,
            String chatroomJid) {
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

    /**
     * Same checks again; chatroomJid, botJid and clientType are stored as given, null included.
     */
    @Override
    public ChatSessionEntity createChatSession(String sessionId, String tenantId, String clientId,
            String chatroomJid, String botJid, String clientType) {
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
        session.setBotJid(botJid);
        session.setClientType(clientType);

        return chatSessionRepository.save(session);
    }

    @Override
    public ChatSessionEntity getChatSession(String sessionId) {
        return findOne(sessionId);
    }

    @Override
    public ChatSessionEntity terminateChatSession(String sessionId) {
        // findOne throws instead of returning null, so an unknown id never reaches the state
        // change.
        ChatSessionEntity toTerminate = findOne(sessionId);
        toTerminate.setState(ChatSessionState.TERMINATED);
        toTerminate.setEndedDate(new Date());

        return chatSessionRepository.save(toTerminate);
    }

    @Override
    public void deleteChatSession(String sessionId) {
        ChatSessionEntity entity = findOne(sessionId);
        chatSessionRepository.delete(entity);
    }

    @Override
    public void updateUserMetaData(String sessionId, String userMetaData) {
        ChatSessionEntity entity = findOne(sessionId);
        entity.setUserMeta(userMetaData);
        chatSessionRepository.save(entity);
    }

    @Override
    public void updateBotJid(String sessionId, String botJid) {
        ChatSessionEntity entity = findOne(sessionId);
        entity.setBotJid(botJid);
        chatSessionRepository.save(entity);
    }

    @Override
    public void updateBotJidAndDevice(String sessionId, String botJid, String clientType) {
        ChatSessionEntity entity = findOne(sessionId);
        entity.setBotJid(botJid);
        entity.setClientType(clientType);
        chatSessionRepository.save(entity);
    }

    /**
     * Shared by every method that needs an existing session. It converts an empty id into
     * BadRequestException and a missing row into EntityNotFoundException.
     */
    private ChatSessionEntity findOne(String sessionId) {
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }

        ChatSessionEntity entity = chatSessionRepository.findOne(Specifications.where(ChatSessionSpecs.sessionId(sessionId)));

        if (entity == null) {
            throw new EntityNotFoundException(sessionId, ChatSessionEntity.class);
        }
        return entity;
    }

    @Override
    public List<ChatSessionEntity> getChatSessions(String tenantId, String clientId) {
        // Neither id is validated before the query is built.
        return chatSessionRepository.findAll(Specifications.where(
                ChatSessionSpecs.tenantId(tenantId))
                .and(ChatSessionSpecs.clientId(clientId)));
    }

    @Override
    public ChatSessionEntity getLastChatSession(String tenantId, String clientId) {
        // Picks the newest session by startedDate for the tenant and client pair, or null when
        // there is none. The state is not filtered, so the result may already be TERMINATED.
        return chatSessionRepository
                .findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(tenantId, clientId);
    }

    @Override
    public List<ChatSessionEntity> terminateAllSessions(String clientId) {
        // Only ACTIVE sessions are touched, and each is saved separately inside the one
        // class-level transaction. The returned list holds the same entities with their new state
        // and end date.
        List<ChatSessionEntity> activeSessions = chatSessionRepository
                .findAllByClientIdAndState(clientId, ChatSessionState.ACTIVE);
        activeSessions.forEach(session -> {
            session.setState(ChatSessionState.TERMINATED);
            session.setEndedDate(new Date());
            chatSessionRepository.save(session);
        });
        return activeSessions;
    }

    @Override
    public String getAliveSessionId(String tenantId, String clientId, long inactivityPeriod) {
        ChatSessionEntity activeChatSession = getLastChatSession(tenantId, clientId);
        boolean activeChatSessionExist = activeChatSession != null;
        log.info("Active chat session exist {}", activeChatSessionExist);
        // Alive means ACTIVE and started less than inactivityPeriod milliseconds ago, measured
        // from the start and not from the last activity. With a 1,800,000 ms period, a session
        // started at 10:00 is alive until 10:30. An existing session with a null startedDate would
        // throw NullPointerException here.
        boolean activeChatSessionAlive = activeChatSessionExist && activeChatSession.getState() == ChatSessionState.ACTIVE
                && activeChatSession.getStartedDate().getTime() + inactivityPeriod > System.currentTimeMillis();
        log.info("Active chat session alive {}", activeChatSessionAlive);
        // A last session that exists but is not alive gives null; only an ACTIVE one goes through
        // terminateChatSession, so a TERMINATED one keeps its end time.
        if (!activeChatSessionAlive && activeChatSessionExist) {
            if (activeChatSession.getState() == ChatSessionState.ACTIVE) {
                log.info("Terminating chat session {}", activeChatSession.getSessionId());
                // This call loads the session again by id through findOne and saves it with an end
                // date.
                terminateChatSession(activeChatSession.getSessionId());
            }
            return null;
        }
        // Only two cases reach this line: no last session gives null, and an alive one gives its
        // id.
        return activeChatSession == null ? null : activeChatSession.getSessionId();

    }

    @Override
    public void submitChatEvent(SessionEvent event) {
        if (eventBus != null) {
            eventBus.submitEvent(event);
        }
    }
}
