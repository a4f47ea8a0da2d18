/*
 * CRUD store for tenant-specific agent transfer reasons, with a lookup scoped to one tenant.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentTransferReasonEntity;

import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantAgentTransferReasonRepository extends CrudRepository<AgentTransferReasonEntity, String> {

    /**
     * Returns an empty Optional when the reason does not exist or belongs to another tenant.
     */
    Optional<AgentTransferReasonEntity> findOneByIdAndTenantId(String id, String tenantId);
}
