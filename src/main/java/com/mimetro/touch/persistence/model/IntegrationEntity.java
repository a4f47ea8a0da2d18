/*
 * JPA entity in the integration table describing one integration artifact: its name, type,
 * version, binary contents, optional named config text and its actions. The id and other common
 * fields come from BaseEntity. The two large contents fields are requested lazily, and the actions
 * collection is mapped from each IntegrationActionEntity's integration field, with all operations
 * cascading from here and removed actions deleted.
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

@Entity
@Table(name = "integration")
public class IntegrationEntity extends BaseEntity {

	@Column(name = "artifact_name", nullable = false, length = 128)
	private String artifactName;

	@Column(name = "integration_name", nullable = false, length = 128)
	private String integrationName;

	/**
	 * Stored as the constant's name, so renaming a constant leaves existing rows unreadable.
	 */
	@Column(name = "integration_type", nullable = false, length = 64)
	@Enumerated(EnumType.STRING)
	private IntegrationType type;

	@Column(name = "version", nullable = false)
	private Integer version;

	/**
	 * Lazy loading is only a hint for basic fields in JPA, so a provider may still load the binary
	 * with the entity.
	 */
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "artifact", nullable = false)
	@Lob
	private byte[] artifactContents;

	@Column(name = "config_name", length = 128)
	private String configName;

	/**
	 * Optional config text, stored as a character large object and also requested lazily.
	 */
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "config_artifact")
	@Lob
	private String configArtifactContents;

	/**
	 * Starts as an empty set. Removing an action from it deletes that action's row through
	 * orphanRemoval, and since the action side owns the link, each action's integration field must
	 * point here for the association to be saved.
	 */
	@OneToMany(mappedBy = "integration", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<IntegrationActionEntity> actions = new HashSet<IntegrationActionEntity>();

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

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getConfigArtifactContents() {
		return configArtifactContents;
	}

	public void setConfigArtifactContents(String configArtifactContents) {
		this.configArtifactContents = configArtifactContents;
	}

}
