/*
 * Spring Data repository offering only the inherited CRUD operations for TenantLeadEntity, keyed
 * by String id.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TenantLeadEntity;

import org.springframework.data.repository.CrudRepository;

public interface TenantLeadRepository extends CrudRepository<TenantLeadEntity, String> {
}
