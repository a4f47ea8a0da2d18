/*
 * Spring Data store for agents. Its JPQL queries filter by tenant, by agent JIDs and by department
 * name or ids, and some also fetch-load the agent's departments. There are also single-agent
 * lookups by email, JID and user id.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentEntity;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AgentRepository extends CrudRepository<AgentEntity, String> {

    /**
     * Derived query that returns every agent of the tenant without loading departments.
     */
    Iterable<AgentEntity> findAgentsByTenantId(String tenantId);

    /**
     * Uses two joins over departments. The plain join d filters on the department name, while the
     * separate fetch join loads the agent's whole department set, not only the matching one.
     * DISTINCT removes the duplicate agents that the fetch join produces.
     */
    @Query(value = "SELECT DISTINCT a FROM AgentEntity a JOIN FETCH a.departments JOIN a.departments d WHERE a.tenant.id=:tenantId AND d.name=:departmentName"
    )
    Iterable<AgentEntity> findAgents(@Param("tenantId") String tenantId, @Param("departmentName") String departmentName);

    /**
     * Scoped to the tenant, so matching JIDs that belong to other tenants are left out;
     * departments are not fetched.
     */
    @Query(value = "SELECT a FROM AgentEntity a WHERE a.tenant.id=:tenantId AND a.agentJid IN :agentJids")
    Iterable<AgentEntity> findAgents(@Param("tenantId") String tenantId, @Param("agentJids") Collection<String> agentJids);

    /**
     * Uses the same two-join pattern as the name-only query, with the tenant, the JID set and the
     * department name all required to match.
     */
    @Query(value = "SELECT DISTINCT a FROM AgentEntity a JOIN FETCH a.departments JOIN a.departments d WHERE a.tenant.id=:tenantId AND a.agentJid IN :agentJids AND d.name=:departmentName"
    )
    Iterable<AgentEntity> findAgents(@Param("tenantId") String tenantId,
                                     @Param("agentJids") Collection<String> agentJids,
                                     @Param("departmentName") String departmentName);

    /**
     * Because this is an inner fetch join, an agent with no departments returns null.
     */
    @Query(value = "SELECT a FROM AgentEntity a JOIN FETCH a.departments d WHERE a.agentJid = :agentJid")
    AgentEntity findAgentPlusDepartments(@Param("agentJid") String agentJid);

    /**
     * Returns the agents that share at least one of the given departments, leaving out the given
     * agent.
     */
    @Query(value = "SELECT DISTINCT a FROM AgentEntity a JOIN FETCH a.departments JOIN a.departments d WHERE d.id IN :departmentsIds AND a.id <> :agentId")
    List<AgentEntity> findByDepartmentsAndIdNot(@Param("departmentsIds") List<String> departmentsIds, @Param("agentId") String agentId);

    AgentEntity findOneByEmail(String email);

    AgentEntity findOneByAgentJid(String agentJid);

    List<AgentEntity> findAllByAgentJidIn(Collection<String> agentJidList);

    /**
     * findFirst takes the first match when several agents share a user id, whereas findOneByUserId
     * below expects at most one.
     */
    AgentEntity findFirstByUserId(String agentUserId);

    AgentEntity findOneByUserId(String agentUserId);

    @Query(value = "SELECT a FROM AgentEntity a WHERE a.id = :agentId and a.tenant.id = :tenantId")
    AgentEntity findByIdAndTenantId(@Param("agentId") String agentId, @Param("tenantId") String tenantId);

    @Query(value = "SELECT a FROM AgentEntity a WHERE a.tenant.id = :tenantId")
    List<AgentEntity> findByTenantId(@Param("tenantId") String tenantId);

    AgentEntity findByUserId(String userId);
}
