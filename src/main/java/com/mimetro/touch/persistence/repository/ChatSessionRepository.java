/*
 * Spring Data store for chat sessions. It supports Specification-based dynamic queries and two
 * derived lookups by client.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.ChatSessionEntity;
import com.mimetro.touch.persistence.model.enums.ChatSessionState;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ChatSessionRepository extends CrudRepository<ChatSessionEntity, String>,
        JpaSpecificationExecutor<ChatSessionEntity> {
    /**
     * Sorts by started date descending and takes the first row, giving the client's newest session
     * in the tenant, or null when there is none.
     */
    ChatSessionEntity findFirst1ByTenantIdAndClientIdOrderByStartedDateDesc(String tenantId, String clientId);

    /**
     * Despite the parameter name, the value is matched against clientId.
     */
    List<ChatSessionEntity> findAllByClientIdAndState(String clientJid, ChatSessionState state);
}
