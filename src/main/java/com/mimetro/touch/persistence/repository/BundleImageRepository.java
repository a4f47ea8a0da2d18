/*
 * Plain CRUD store for bundle images keyed by a String id, with no extra queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.BundleImageEntity;

import org.springframework.data.repository.CrudRepository;

public interface BundleImageRepository extends CrudRepository<BundleImageEntity, String> {
}
