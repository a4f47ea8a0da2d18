/*
 * Spring Data store for chat attachments. It offers paged lookups by session id, room JID or
 * tenant and user, each optionally narrowed by file type, plus lookups that match an id against a
 * stored file name or thumbnail name.
 */
package com.mimetro.touch.persistence.repository;

import com.mimetro.touch.persistence.model.AttachmentEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.CrudRepository;

public interface AttachmentRepository extends CrudRepository<AttachmentEntity, String> {

    /**
     * The Pageable decides the page size, offset and sort of the results.
     */
    List<AttachmentEntity> findBySessionId(String sessionId, Pageable pageable);

    List<AttachmentEntity> findByRoomJid(String roomJid, Pageable pageable);

    List<AttachmentEntity> findByTenantIdAndUserId(String tenantId, String userId, Pageable pageable);

    List<AttachmentEntity> findBySessionIdAndFileType(String sessionId, String fileType, Pageable pageable);

    List<AttachmentEntity> findByRoomJidAndFileType(String roomJid, String fileType, Pageable pageable);

    List<AttachmentEntity> findByTenantIdAndUserIdAndFileType(String tenantId, String userId, String fileType, Pageable pageable);

    /**
     * Returns null unless the stored file name matches the given name for that id.
     */
    AttachmentEntity findByIdAndFileName(String id, String filename);

    /**
     * Returns null unless the stored thumbnail name matches the given name for that id.
     */
    AttachmentEntity findByIdAndThumbName(String id, String thumbName);

}
