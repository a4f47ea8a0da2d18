/*
 * CRUD store for countries, with bulk deletes scoped to a territory and a lookup by name or code.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.CountryEntity;
import com.mimetro.touch.persistence.model.TerritoryEntity;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface CountryRepository extends CrudRepository<CountryEntity, String> {

    void deleteByTerritory(TerritoryEntity territoryEntity);

    /**
     * Deletes the territory's countries except those whose ids are listed, for example to keep
     * only a resubmitted set.
     */
    void deleteByTerritoryAndIdNotIn(TerritoryEntity territoryEntity, List<String> ids);

    /**
     * Matches a country on either its name or its code.
     */
    CountryEntity findByNameOrCode(String name, String code);
}
