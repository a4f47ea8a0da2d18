/*
 * Spring Data store for agent broadcast messages, with JPQL queries that load each message's
 * departments and agent in the same select.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentBroadcastMessageEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AgentBroadcastMessageRepository extends CrudRepository<AgentBroadcastMessageEntity, String> {

    /**
     * DISTINCT is needed because fetch-joining the departments collection repeats each message
     * once per department. The inner joins drop messages that have no departments or no agent.
     */
    @Query(value = "SELECT DISTINCT m FROM AgentBroadcastMessageEntity m JOIN FETCH m.departments d JOIN FETCH m.agent WHERE m.status <> :status"
    )
    List<AgentBroadcastMessageEntity> findAllByStatusNotPlusDepartmentsPlusAgent(@Param("status") String status);

    /**
     * Because these are inner fetch joins, a message with no departments or no agent returns null
     * even when its id exists.
     */
    @Query(value = "SELECT m FROM AgentBroadcastMessageEntity m JOIN FETCH m.departments d JOIN FETCH m.agent a WHERE m.id = :id"
    )
    AgentBroadcastMessageEntity findOneByIdPlusDepartmentsPlusAgent(@Param("id") String id);
}
