/*
 * Supplies equality filters on the session, tenant and client id attributes of ChatSessionEntity,
 * which callers can combine with Specification and/or into one query.
 */
package com.mimetro.touch.persistence.repository.specification;

import com.mimetro.touch.persistence.model.ChatSessionEntity;

import org.springframework.data.jpa.domain.Specification;

/** Criteria queries for {@link ChatSessionEntity} */
public class ChatSessionSpecs {

    public static Specification<ChatSessionEntity> sessionId(final String sessionId) {
        return (root, query, cb) -> cb.equal(root.get("sessionId"), sessionId);
    }

    /**
     * Attribute names are strings and must match the entity's field names, such as tenantId, not
     * column names such as tenant_id.
     */
    public static Specification<ChatSessionEntity> tenantId(final String tenantId) {
        return (root, query, cb) -> cb.equal(root.get("tenantId"), tenantId);
    }

    public static Specification<ChatSessionEntity> clientId(final String clientId) {
        return (root, query, cb) -> cb.equal(root.get("clientId"), clientId);
    }
}
