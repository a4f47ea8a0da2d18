/*
 * Stores and looks up chat invitation history records through a Spring Data repository. Both
 * creation paths end in a save: one persists an entity the caller built, the other builds one from
 * session id, app, user metadata, status and agent nickname. Lookups either filter by an optional
 * status and a start-date range widened to whole days, or fetch one record by session id. The
 * class-level transaction annotation wraps each public method in a transaction.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.exception.BadRequestException;
import com.mimetro.touch.exception.EntityNotFoundException;
import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;
import com.mimetro.touch.persistence.repository.ChatInvitesHistoryRepository;
import com.mimetro.touch.persistence.repository.specification.ChatInvitesHistorySpecs;
import com.mimetro.touch.service.ChatInvitesHistoryService;
import com.google.common.base.Strings;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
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
public class ChatInvitesHistoryServiceImpl implements ChatInvitesHistoryService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private ChatInvitesHistoryRepository chatInvitesHistoryRepository;

    /**
     * The caller should keep the returned instance, since save may hand back a different managed
     * object, for example when merging a detached entity.
     */
    @Override
    public ChatInvitesHistoryEntity createChatInvitesHistory(ChatInvitesHistoryEntity chatInvitesHistoryEntity) {
        return chatInvitesHistoryRepository.save(chatInvitesHistoryEntity);
    }

    @Override
    public ChatInvitesHistoryEntity createChatInvitesHistory(String sessionId, String app, String userMeta, InvitationStatus status, String agentNickname) {
        ChatInvitesHistoryEntity chatInvitesHistoryEntity = new ChatInvitesHistoryEntity();
        chatInvitesHistoryEntity.setSessionId(sessionId);
        chatInvitesHistoryEntity.setUserMeta(userMeta);
        chatInvitesHistoryEntity.setApp(app);
        chatInvitesHistoryEntity.setStatus(status);
        chatInvitesHistoryEntity.setAgentNickname(agentNickname);
        // Arguments go to the setters unchecked, so null values reach the repository as given.
        return chatInvitesHistoryRepository.save(chatInvitesHistoryEntity);
    }

    /**
     * A null status searches across all statuses. Both bounds are widened to whole local days, so
     * the range is inclusive of the first and last day.
     */
    @Override
    public List<ChatInvitesHistoryEntity> findAllByRangeDateAndStatus(InvitationStatus status, long fromDate, long toDate) {
        // Example: equal fromDate and toDate values give one full local day, from midnight to
        // 23:59:59.999 of that date.
        if(status == null)
            return chatInvitesHistoryRepository.findByStartedDateBetween(convertTofullDate(fromDate, LocalTime.MIN),
                                                                        convertTofullDate(toDate, LocalTime.MAX));
        else
            return chatInvitesHistoryRepository.findByStatusAndStartedDateBetween(status,
                                                                                    convertTofullDate(fromDate, LocalTime.MIN),
                                                                                    convertTofullDate(toDate, LocalTime.MAX));
    }

    @Override
    public ChatInvitesHistoryEntity findOne(String sessionId) {
        // Only null and "" are rejected, so a whitespace-only id still goes on to the query.
        if (Strings.isNullOrEmpty(sessionId)) {
            throw new BadRequestException("sessionId is null or empty");
        }
        // Assumes at most one record per session id.
        ChatInvitesHistoryEntity chatInvitesHistoryEntity = chatInvitesHistoryRepository.findOne(Specifications.where(ChatInvitesHistorySpecs.sessionId(sessionId)));
        if (chatInvitesHistoryEntity == null) {
            // The exception carries the requested id and the entity type, so the failed lookup can
            // be identified.
            throw new EntityNotFoundException(sessionId, ChatInvitesHistoryEntity.class);
        }
        return chatInvitesHistoryEntity;
    }

    /**
     * Takes the calendar date of millis in the JVM default zone and pins it to the given time of
     * day. Example: with a UTC default, millis 0 gives 0 for LocalTime.MIN and 86_399_999 for
     * LocalTime.MAX, because Date keeps only millisecond precision.
     */
    private Date convertTofullDate(long millis, LocalTime timeOfDay) {
        // The same default zone is used both here and when converting back, so changing the JVM
        // zone moves which calendar day an instant near midnight falls on.
        final LocalDate localDate = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        // If the chosen time falls in a daylight-saving gap, atZone moves it forward. In an
        // overlap it takes the earlier offset.
        return Date.from(LocalDateTime.of(localDate, timeOfDay).atZone(ZoneId.systemDefault()).toInstant());
    }

}
