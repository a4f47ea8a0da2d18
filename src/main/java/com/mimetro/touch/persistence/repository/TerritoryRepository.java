/*
 * Spring Data repository offering only the inherited CRUD operations for TerritoryEntity, keyed by
 * String id.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TerritoryEntity;

import org.springframework.data.repository.CrudRepository;

public interface TerritoryRepository extends CrudRepository<TerritoryEntity, String> {
}
