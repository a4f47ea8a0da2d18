package com.mimetro.touch.exception;

/**
 * Unchecked; thrown when no entity has the requested id.
 */
public class EntityNotFoundException extends RuntimeException {

    public EntityNotFoundException(String message) {
        super(message);
    }

    /**
     * The message names the entity class and the id, e.g. "ChatSessionEntity with id abc not found".
     */
    public EntityNotFoundException(String id, Class<?> entityClass) {
        super(entityClass.getSimpleName() + " with id " + id + " not found");
    }

}
