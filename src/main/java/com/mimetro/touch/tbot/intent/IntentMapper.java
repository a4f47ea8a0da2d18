/*
 * Resolves a tenant's intent to its IntentMappingEntity by passing each lookup straight to the
 * injected IntentMappingsLoader, with the tenant given either by name or by id; the mapper keeps
 * no state of its own.
 */
package com.mimetro.touch.tbot.intent;

import com.mimetro.touch.persistence.model.IntentMappingEntity;

public class IntentMapper {

    private IntentMappingsLoader intentMappingsLoader;

    public IntentMapper(IntentMappingsLoader intentMappingsLoader) {
        this.intentMappingsLoader = intentMappingsLoader;
    }

    public IntentMappingEntity mapIntentByTenantName(String tenantName, String intent) {
        return intentMappingsLoader.loadMappingByName(tenantName, intent);
    }

    public IntentMappingEntity mapIntentByTenantId(String tenantId, String intent) {
        return intentMappingsLoader.loadMappingById(tenantId, intent);
    }

}
