/*
 * Spring Data repository for user profiles that adds a batch lookup by a list of ids.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.UserProfileEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface UserProfileRepository extends CrudRepository<UserProfileEntity, String> {

    /**
     * The IN query returns matching profiles in no guaranteed order and silently omits ids that
     * have no row.
     */
    @Query("SELECT t FROM UserProfileEntity t WHERE t.id IN :clientIds")
    List<UserProfileEntity> findAllWithIn(@Param("clientIds") List<String> clientIds);
}
