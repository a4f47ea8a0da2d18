/*
 * JPA store for TAF responses keyed by an embedded id of id and tenant name, with per-tenant
 * queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TafResponseEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TafResponseRepository extends JpaRepository<TafResponseEntity, TafResponseEntity.TafResponseId> {

    /**
     * Projects only the id part of the embedded key for each of the tenant's responses.
     */
    @Query(value = "SELECT t.id.id FROM TafResponseEntity t WHERE t.id.tenantName = :tenantName"
    )
    List<String> findIdsByTenant(@Param("tenantName") String tenantName);
    
    /**
     * Loads the tenant's full response entities by matching the tenant name inside the embedded
     * key.
     */
    @Query(value = "SELECT t FROM TafResponseEntity t WHERE t.id.tenantName = :tenantName"
    )
    List<TafResponseEntity> findByTenant(@Param("tenantName") String tenantName);    
}
