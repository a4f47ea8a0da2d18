/*
 * Declares storage operations for intent mappings: creating and updating single entities, listing
 * or deleting them by tenant, deleting one by id, and looking up a card data id from a mapping id.
 */
package com.mimetro.touch.service;

import com.mimetro.touch.persistence.model.IntentMappingEntity;

import java.util.List;

/**
 * Intent mappings stored for each tenant.
 */
public interface IntentMappingService {
    IntentMappingEntity createIntentMapping(IntentMappingEntity intentMappingEntity);

    List<IntentMappingEntity> getIntentMappingsByTenantId(String tenantId);

    IntentMappingEntity updateIntentMapping(IntentMappingEntity intentMappingEntity);

    void deleteIntentMappingById(String id);

    /**
     * Clears a whole tenant's mappings in one call, whereas deleteIntentMappingById removes a
     * single mapping.
     */
    void deleteIntentMappingsByTenantId(String tenantId);
    
    String getCardDataId(String intentMappingId);
}
