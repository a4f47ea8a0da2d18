/*
 * Manages per-tenant intent mappings through IntentMappingRepository. TenantRepository is used to
 * confirm that a tenant exists before listing or updating. Creation and both deletes pass straight
 * to the repository without checks. An update must pass three checks in order: a tenant id is
 * present, that tenant exists, and the mapping id exists. The class-level @Transactional covers
 * each public method.
 */
package com.mimetro.touch.service.impl;

import com.mimetro.touch.exception.BadRequestException;
import com.mimetro.touch.exception.EntityNotFoundException;
import com.mimetro.touch.persistence.model.IntentMappingEntity;
import com.mimetro.touch.persistence.model.TenantEntity;
import com.mimetro.touch.persistence.repository.IntentMappingRepository;
import com.mimetro.touch.persistence.repository.TenantRepository;
import com.mimetro.touch.service.IntentMappingService;
import com.google.common.base.Strings;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class IntentMappingServiceImpl implements IntentMappingService {

    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private IntentMappingRepository intentMappingRepository;

    @Autowired
    private TenantRepository tenantRepository;

    @Override
    public IntentMappingEntity createIntentMapping(IntentMappingEntity intentMapping) {
        log.info("Creating intent mapping");
        // Unlike an update, creation does not check the tenant. The entity returned by save is the
        // one callers should use.
        IntentMappingEntity intentMappingEntity = intentMappingRepository.save(intentMapping);
        log.info("Intent mapping created successfully");
        return intentMappingEntity;
    }

    @Override
    public List<IntentMappingEntity> getIntentMappingsByTenantId(String tenantId) {

        // An unknown tenant gives EntityNotFoundException rather than an empty list, so callers
        // can tell the two cases apart.
        if (!tenantRepository.exists(tenantId)) {
            throw new EntityNotFoundException(tenantId, TenantEntity.class);
        }
        log.info("Searching for intent mappings for tenant id {}", tenantId);
        return intentMappingRepository.findByTenantId(tenantId);
    }

    @Override
    public IntentMappingEntity updateIntentMapping(IntentMappingEntity intentMappingEntity) {
        log.info("Updating intent mapping with id {}", intentMappingEntity.getId());
        String tenantId = intentMappingEntity.getTenantId();
        if (Strings.isNullOrEmpty(tenantId)) {
            throw new BadRequestException("tenantId is mandatory");
        }
        if (!tenantRepository.exists(tenantId)) {
            log.info("Tenant with id {} not found", tenantId);
            throw new EntityNotFoundException(tenantId, TenantEntity.class);
        }
        // The existence check limits this path to changing a stored mapping. An entity with a new
        // id is rejected instead of being inserted by save.
        if (!intentMappingRepository.exists(intentMappingEntity.getId())) {
            log.info("Intent mapping with id {} not found", intentMappingEntity.getId());
            throw new EntityNotFoundException(intentMappingEntity.getId(), IntentMappingEntity.class);
        }

        IntentMappingEntity updatedEntity = intentMappingRepository.save(intentMappingEntity);
        log.info("Intent mapping {} updated successfully", intentMappingEntity.getId());
        return updatedEntity;
    }

    @Override
    public void deleteIntentMappingById(String id) {
        log.info("Removing intent mapping with id {}", id);
        // No existence or tenant check is done before the delete call.
        intentMappingRepository.delete(id);
        log.info("Intent mapping {} was removed", id);
    }

    @Override
    public void deleteIntentMappingsByTenantId(String tenantId) {
        log.info("Removing all intent mappings for tenant {}", tenantId);
        // Removes every mapping of the tenant in one repository call, without checking that the
        // tenant exists.
        intentMappingRepository.deleteByTenantId(tenantId);
        log.info("All intent mappings for tenant {} were removed", tenantId);
    }

    @Override
    public String getCardDataId(String intentMappingId) {
        // The id is passed to the repository query unvalidated, and its result is returned as is.
        return intentMappingRepository.findIntentMappingCardDataId(intentMappingId);
    }
}
