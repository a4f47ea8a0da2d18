/*
 * CRUD store for per-tenant country availability. It can list all of a tenant's entries or fetch
 * one country's entry.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.CountryAvailabilityEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface CountryAvailabilityRepository extends CrudRepository<CountryAvailabilityEntity, String> {

    List<CountryAvailabilityEntity> findByTenantId(String tenantId);

    /**
     * Returns null when the country has no availability entry for the tenant.
     */
    CountryAvailabilityEntity findByCountryIdAndTenantId(String countryId, String tenantId);
}
