/*
 * Spring Data store for the history of agents joining and leaving chat sessions. It filters by
 * started-date range, status, session and agent nickname. JpaSpecificationExecutor also lets
 * callers build dynamic filters as Specifications.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;
import com.mimetro.touch.persistence.model.enums.InvitationStatus;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatInvitesHistoryRepository extends CrudRepository<ChatInvitesHistoryEntity, String>,
        JpaSpecificationExecutor<ChatInvitesHistoryEntity> {

    /**
     * Between in a derived query includes both ends of the range.
     */
    List<ChatInvitesHistoryEntity> findByStartedDateBetween(Date startedDateFrom, Date startedDateTo);

    List<ChatInvitesHistoryEntity> findByStatusAndStartedDateBetween(
            InvitationStatus status, Date startedDateFrom, Date startedDateTo);

    /**
     * GROUP BY sessionId while selecting whole entities keeps one row per session. Which row of
     * each group comes back is left to the database, and the Pageable pages over the grouped rows.
     */
    @Query(value = "SELECT t FROM ChatInvitesHistoryEntity t WHERE t.agentNickname = :nickname AND t.status = :status GROUP BY t.sessionId")
    List<ChatInvitesHistoryEntity> findByAgentNicknameAndStatus(
            @Param("nickname") String agentNickname,
            @Param("status") InvitationStatus status,
            Pageable pageable);

    List<ChatInvitesHistoryEntity> findBySessionId(String sessionId);

    /**
     * Single-result lookup that returns null when the agent has no entry with that status in the
     * session.
     */
    ChatInvitesHistoryEntity findBySessionIdAndAgentNicknameAndStatus(String sessionId, String agentNickname,
                                                                      InvitationStatus status);
}
