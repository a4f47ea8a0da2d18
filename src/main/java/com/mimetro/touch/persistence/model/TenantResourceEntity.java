package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A resource of a tenant. TenantEntity.resources writes its tenant_id.
 */
@Entity
@Table(name = "tenant_resource")
public class TenantResourceEntity extends BaseIdEntity {
}
