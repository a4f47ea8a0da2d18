/*
 * Contract for loading a tenant's intent mappings, either all at once as a map or one intent at a
 * time, with the tenant given by id or by name.
 */
package com.mimetro.touch.tbot.intent;

import com.mimetro.touch.persistence.model.IntentMappingEntity;

import java.util.Map;

public interface IntentMappingsLoader {

    Map<String, IntentMappingEntity> loadMappingsById(String tenantId);
    IntentMappingEntity loadMappingById(String tenantId, String intent);

    Map<String, IntentMappingEntity> loadMappingsByName(String tenantName);
    IntentMappingEntity loadMappingByName(String tenantName, String intent);

}
