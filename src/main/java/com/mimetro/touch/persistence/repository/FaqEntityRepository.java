/*
 * JPA store for FAQ entries keyed by the composite FaqId, with Specification-based dynamic
 * queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.FaqEntity;
import com.mimetro.touch.persistence.model.FaqId;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface FaqEntityRepository extends JpaRepository<FaqEntity, FaqId>, JpaSpecificationExecutor<FaqEntity> {
}
