/*
 * Spring Data repository for tenant FAQ entries; its one query fetches an FAQ only when both its
 * id and its tenant id match.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.TenantFaqEntity;

import org.springframework.data.repository.CrudRepository;

public interface TenantFaqRepository extends CrudRepository<TenantFaqEntity, String> {

    TenantFaqEntity findOneByIdAndTenantId(String id, String tenantId);
}
