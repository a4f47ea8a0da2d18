/*
 * Loads a tenant's intent mappings through Spring Data repositories and returns them keyed by
 * intent. The lookups by tenant name turn the name into a tenant id and then delegate to
 * loadMappingsById. The single-mapping lookup by name builds that full map and picks one entry
 * from it.
 */
package com.mimetro.touch.tbot.intent;

import com.mimetro.touch.persistence.model.IntentMappingEntity;
import com.mimetro.touch.persistence.repository.IntentMappingRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level annotation covers every public method, so loadMappingsByName runs its tenant
 * lookup and its mapping query in one transaction.
 */
@Transactional
@Deprecated
public class JpaIntentMappingsLoader implements IntentMappingsLoader {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Both repositories are field-injected by Spring and stay null if the class is created with
     * new outside the container.
     */
    @Autowired
    private IntentMappingRepository intentMappingRepository;

    @Autowired
    private TenantRepository tenantRepository;

    @Override
    public Map<String, IntentMappingEntity> loadMappingsById(String tenantId) {
        log.debug("Loading all intent mappings for tenantId = {}", tenantId);
        // An empty list gives an empty map, not null.
        List<IntentMappingEntity> mappings = intentMappingRepository.findByTenantId(tenantId);
        log.debug("Loaded {} mappings", mappings.size());
        // The map is keyed by intent. Collectors.toMap throws IllegalStateException if two
        // mappings of the tenant share an intent, so intents must be unique per tenant.
        return mappings.stream().collect(Collectors.toMap(IntentMappingEntity::getIntent, Function.identity()));
    }

    @Override
    public IntentMappingEntity loadMappingById(String tenantId, String intent) {
        return null;
    }

    @Override
    public Map<String, IntentMappingEntity> loadMappingsByName(String tenantName) {
        // Uses the first tenant with this name, so tenants that share a name resolve to whichever
        // one the repository returns first.
        return loadMappingsById(tenantRepository.findFirstByTenantName(tenantName).getId());
    }

    @Override
    public IntentMappingEntity loadMappingByName(String tenantName, String intent) {
        // Each call rebuilds the tenant's whole map and then returns the entry for intent, or null
        // when there is none.
        return loadMappingsByName(tenantName).get(intent);
    }

}
