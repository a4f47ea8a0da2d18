/*
 * Plain CRUD store for default agent transfer reasons keyed by a String id, with no extra queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.DefaultAgentTransferReasonEntity;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DefaultAgentTransferReasonRepository extends CrudRepository<DefaultAgentTransferReasonEntity, String> {
}
