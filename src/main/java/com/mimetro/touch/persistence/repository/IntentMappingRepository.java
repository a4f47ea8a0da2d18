/*
 * Deprecated CRUD store for intent mappings, with per-tenant listing and bulk delete, and a query
 * that returns only the id of a mapping's card data.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.IntentMappingEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

@Deprecated
public interface IntentMappingRepository extends CrudRepository<IntentMappingEntity, String> {

    List<IntentMappingEntity> findByTenantId(String tenantId);

    /**
     * A derived delete loads and removes each of the tenant's mappings, so it needs a transaction.
     */
    void deleteByTenantId(String tenantId);

    /**
     * Projects only the id of the cardData association. It returns null when no mapping has that
     * id.
     */
    @Query(value = "SELECT mapping.cardData.id FROM IntentMappingEntity mapping WHERE mapping.id = ?1")
    String findIntentMappingCardDataId(String mappingId);
}
