package com.mimetro.touch.persistence.base.model;

import javax.persistence.MappedSuperclass;

/**
 * Base of the tenant-level entities; the id and equality come from BaseIdEntity.
 */
@MappedSuperclass
public abstract class BaseEntity extends BaseIdEntity {
}
