/*
 * Spring Data repository for per-tenant territory availability: lists a tenant's records or
 * fetches the single record for one territory and tenant pair.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TerritoryAvailabilityEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface TerritoryAvailabilityRepository extends CrudRepository<TerritoryAvailabilityEntity, String> {
    List<TerritoryAvailabilityEntity> findByTenantId(String tenantId);

    TerritoryAvailabilityEntity findByTerritoryIdAndTenantId(String territoryId, String tenantId);
}
