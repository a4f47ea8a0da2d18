/*
 * Maps territory_availability as a flag per territory and tenant. The two @Id columns form a
 * composite key through TerritoryAvailabilityPk, so each territory and tenant pair has at most one
 * row.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.model.pk.TerritoryAvailabilityPk;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

/**
 * The Territory Availability entity.
 */
@Entity
@Table(name = "territory_availability")
@IdClass(TerritoryAvailabilityPk.class)
public class TerritoryAvailabilityEntity {

  @Id
  @Column(name = "territory_id", nullable = false, length = 32)
  private String territoryId;

  @Id
  @Column(name = "tenant_id", nullable = false, length = 32)
  private String tenantId;

  /**
   * A primitive, so a new instance starts as false until set.
   */
  @Column(name = "available")
  private boolean available;

  public String getTerritoryId() {
    return territoryId;
  }

  public void setTerritoryId(String territoryId) {
    this.territoryId = territoryId;
  }

  public String getTenantId() {
    return tenantId;
  }

  public void setTenantId(String tenantId) {
    this.tenantId = tenantId;
  }

  public boolean isAvailable() {
    return available;
  }

  public void setAvailable(boolean available) {
    this.available = available;
  }
}
