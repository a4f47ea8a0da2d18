/*
 * Plain CRUD store for agent images keyed by a String id, with no extra queries.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AgentImageEntity;

import org.springframework.data.repository.CrudRepository;

public interface AgentImageRepository extends CrudRepository<AgentImageEntity, String> {
}
