package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A property of a tenant. TenantEntity.properties writes its tenant_id; set membership uses the
 * id-based equality of BaseIdEntity.
 */
@Entity
@Table(name = "tenant_property")
public class TenantPropertyEntity extends BaseIdEntity {
}
