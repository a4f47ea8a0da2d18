/*
 * Spring Data repository offering only the inherited CRUD operations for UserProfileImageEntity,
 * keyed by String id.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.UserProfileImageEntity;

import org.springframework.data.repository.CrudRepository;

public interface UserProfileImageRepository extends CrudRepository<UserProfileImageEntity, String> {
}
