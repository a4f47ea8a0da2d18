/*
 * JPA entity mapping a resource id to its path in cdn_versioned_resource. Its dates have no
 * setters: onCreate stamps both before the first insert, and onUpdate refreshes modifiedDate
 * before each update.
 */
package com.mimetro.touch.persistence.model;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

@Entity
@Table(name = "cdn_versioned_resource")
public class CdnVersionedResourceEntity {

    @Id
    @Column(name = "resource_id", unique = true, nullable = false, length = 255)
    private String resourceId;

    @Column(name = "resource_path", nullable = false, length = 2048)
    private String resourcePath;

    @Column(name = "created_date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    /**
     * modifiedDate doubles as the optimistic-lock version, so an update fails when the stored
     * modified_date no longer equals the value this copy was loaded with, keeping a stale copy
     * from overwriting a newer one.
     */
    @Version
    @Column(name = "modified_date", nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;


    @PreUpdate
    protected void onUpdate() {
        this.modifiedDate = new Date();
    }

    @PrePersist
    protected void onCreate() {
        this.createdDate = new Date();
        this.modifiedDate = new Date();
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Null until the entity has been persisted, because only onCreate sets it.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

}
