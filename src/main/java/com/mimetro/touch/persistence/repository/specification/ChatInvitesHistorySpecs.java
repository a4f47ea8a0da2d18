/*
 * Supplies a reusable criteria filter on the sessionId attribute of ChatInvitesHistoryEntity for
 * Spring Data specification queries.
 */
package com.mimetro.touch.persistence.repository.specification;

import com.mimetro.touch.persistence.model.ChatInvitesHistoryEntity;

import org.springframework.data.jpa.domain.Specification;

/** Criteria queries for {@link ChatInvitesHistoryEntity} */
public class ChatInvitesHistorySpecs {

    /**
     * The attribute is looked up by name when the query is built, so renaming the entity field
     * fails only then.
     */
    public static Specification<ChatInvitesHistoryEntity> sessionId(final String sessionId) {
        return (root, query, cb) -> cb.equal(root.get("sessionId"), sessionId);
    }
}
