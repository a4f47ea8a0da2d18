/*
 * CRUD store for default thumbnails, with paging and a lookup by type.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.DefaultThumbEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;

public interface DefaultThumbRepository extends CrudRepository<DefaultThumbEntity, String> {

    /**
     * Adds the paged findAll that plain CrudRepository lacks.
     */
    Page<DefaultThumbEntity> findAll(Pageable page);

    /**
     * The type is passed as a String and compared with the stored type value.
     */
    DefaultThumbEntity findOneByType(String type);
}
