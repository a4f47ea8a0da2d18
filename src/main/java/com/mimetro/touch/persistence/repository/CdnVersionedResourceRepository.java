/*
 * Plain CRUD store for CDN versioned resources keyed by a String id, with no extra queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.CdnVersionedResourceEntity;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CdnVersionedResourceRepository extends CrudRepository<CdnVersionedResourceEntity, String> {
}
