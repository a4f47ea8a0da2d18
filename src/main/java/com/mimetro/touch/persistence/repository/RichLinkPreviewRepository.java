/*
 * CRUD store for cached rich link previews, looked up by URL.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.RichLinkPreviewEntity;

import org.springframework.data.repository.CrudRepository;

public interface RichLinkPreviewRepository extends CrudRepository<RichLinkPreviewEntity, String> {

    RichLinkPreviewEntity findOneByUrl(String url);

    /**
     * Skips stored previews that lack a preview image URL and returns null in that case.
     */
    RichLinkPreviewEntity findOneByUrlAndPreviewImageUrlNotNull(String url);
}
