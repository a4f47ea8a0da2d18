/*
 * Spring Data store for per-agent delivery status rows of broadcast messages, keyed by a composite
 * PK. It can list an agent's rows by status, find the single row for one agent and message pair,
 * and count how many rows of a message are in a given status.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentBroadcastMessageEntity;
import com.mimetro.touch.persistence.model.AgentBroadcastStatusMessageEntity;
import com.mimetro.touch.persistence.model.AgentBroadcastStatusMessageEntityPK;
import com.mimetro.touch.persistence.model.AgentEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AgentBroadcastMessageStatusRepository extends CrudRepository<AgentBroadcastStatusMessageEntity, AgentBroadcastStatusMessageEntityPK> {

    /**
     * Fetch-joins the agent and the broadcast message so that both are loaded with each status
     * row. Rows are matched by the agent's JID rather than by the entity.
     */
    @Query(
            value = "SELECT m FROM AgentBroadcastStatusMessageEntity m JOIN FETCH m.agent a JOIN FETCH m.agentBroadcastMessage bm WHERE m.agent.agentJid = :agentJid and m.status = :status")
    List<AgentBroadcastStatusMessageEntity> findAllByAgentJidAndStatus(@Param("agentJid") String agentJid,
                                                                       @Param("status") String status);

    /**
     * Single-row lookup by the two associations. It returns null when the agent has no status row
     * for that message.
     */
    AgentBroadcastStatusMessageEntity findOneByAgentAndAgentBroadcastMessage(AgentEntity agentEntity,
                                                                             AgentBroadcastMessageEntity agentBroadcastMessageEntity);

    /**
     * Same lookup as above, but the underscore path filters on the agent's agentJid, so the caller
     * does not need to load an AgentEntity first.
     */
    AgentBroadcastStatusMessageEntity findOneByAgent_AgentJidAndAgentBroadcastMessage(String agentJid,
                                                                                      AgentBroadcastMessageEntity agentBroadcastMessageEntity);

    /**
     * Counts the status rows of one message that have the given status, for example how many
     * agents are still in one state for a broadcast.
     */
    Long countAllByAgentBroadcastMessageAndStatus(AgentBroadcastMessageEntity agentBroadcastMessageEntity,
                                                  String status);
}
