/*
 * JPA entity for one row of the integration table: a named, versioned integration artifact of a
 * given type, with its binary contents and the set of actions tied to it. Identity and any shared
 * columns come from BaseEntity. Saving or deleting an integration cascades to its actions, and an
 * action taken out of the set is deleted.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Represents an integration and references its set of actions.
 */
@Entity
@Table(name = "integration")
public class IntegrationEntity extends BaseEntity {

    @Column(name = "artifact_name", nullable = false, length = 128)
    private String artifactName;

    @Column(name = "integration_name", nullable = false, length = 128)
    private String integrationName;

    /**
     * Stored as the constant's name, so renaming an IntegrationType constant leaves existing rows
     * without a matching value, while reordering constants does no harm.
     */
    @Column(name = "integration_type", nullable = false, length = 64)
    @Enumerated(EnumType.STRING)
    private IntegrationType type;

    @Column(name = "version", nullable = false)
    private Integer version;

    /**
     * LAZY here is only a hint for this large object, so the provider may still load the bytes
     * together with the row.
     */
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "artifact", nullable = false)
    @Lob
    private byte[] artifactContents;

    /**
     * The action side owns the foreign key through its integration field, so a new action must
     * have that field set as well as being added here; orphanRemoval deletes any action removed
     * from this set.
     */
    @OneToMany(mappedBy = "integration", cascade = CascadeType.ALL, orphanRemoval = true)
    private Set<IntegrationActionEntity> actions = new HashSet<>();

    public String getArtifactName() {
        return artifactName;
    }

    public void setArtifactName(String artifactName) {
        this.artifactName = artifactName;
    }

    public IntegrationType getType() {
        return type;
    }

    public void setType(IntegrationType type) {
        this.type = type;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public byte[] getArtifactContents() {
        return artifactContents;
    }

    public void setArtifactContents(byte[] artifactContents) {
        this.artifactContents = artifactContents;
    }

    public Set<IntegrationActionEntity> getActions() {
        return actions;
    }

    public void setActions(Set<IntegrationActionEntity> actions) {
        this.actions = actions;
    }

    public String getIntegrationName() {
        return integrationName;
    }

    public void setIntegrationName(String integrationName) {
        this.integrationName = integrationName;
    }
}
