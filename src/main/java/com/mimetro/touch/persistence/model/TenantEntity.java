/*
 * Maps one row of the tenant table, plus the rows that hang off it, as a JPA entity extending
 * BaseEntity. Most fields are plain columns, and the state enum is stored by its name. The
 * collection fields follow two patterns. Those declared with mappedBy = "tenant" leave the foreign
 * key to the child's own tenant field. Those declared with a tenant_id join column and
 * orphanRemoval let this side write the key and delete dropped children. The configuration is a
 * lazily fetched inverse one-to-one, and toString prints a chosen subset of fields with the bot
 * password masked.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;
import com.mimetro.touch.persistence.model.enums.TenantState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * This class holds the data over a Tenant.
 * <p>
 * The tenant is a business unit.
 */

@Entity
@Table(name = "tenant")
public class TenantEntity extends BaseEntity {

  /**
   * Organization's id that it is account
   */
  @Column(name = "account_id", nullable = false, length = 32)
  private String accountId;

  /**
   * The name of the organization
   */
  @Column(name = "tenant_org_name", nullable = false, length = 255)
  private String tenantOrgName;

  /**
   * The tenant business unit.
   */
  @Column(name = "tenant_name", nullable = false, length = 64, unique = true)
  private String tenantName;

  /**
   * Primary contact email of the organization/tenant
   */
  @Column(name = "contact_email", length = 64)
  private String contactEmail;

  /**
   * State of Tenant
   */
  @Column(name = "state", nullable = false, length = 64)
  @Enumerated(EnumType.STRING)
  private TenantState state;

  /**
   * A description about the tenant
   */
  @Column(name = "description", length = 8192)
  private String description;

  /**
   * Optional, capped at 128 characters by the column length.
   */
  @Column(name = "short_description", length = 128)
  private String shortDescription;

  /**
   * Required and unique, so persisting a tenant with a null or duplicate roster JID fails at the
   * database constraint.
   */
  @Column(name = "roster_jid", nullable = false, length = 255, unique = true)
  private String rosterJid;

  /**
   * XMPP domain or Fusion Chat Space JID.
   */
  @Column(name = "bot_jid", unique = true)
  private String tenantBotJid;

  /**
   * XMPP password or Fusion Chat Space Password for the Bot.
   */
  @Column(name = "bot_password")
  private String botPassword;

  /**
   * Unique when present but nullable, so a tenant may be stored without a name.
   */
  @Column(name = "cs_bot_name", length = 255, unique = true)
  private String csBotName;

  /**
   * Tenant category.
   */
  @Column(name = "category", length = 256)
  private String category;

  /**
   * Chat Provider's sessions capacity
   */
  @Column(name = "sessions_capacity")
  private Integer sessionsCapacity;

  /**
   * The AddressEntity tenant field owns the foreign key, so adding an address here does not link
   * it unless its tenant is also set. Cascade ALL carries persist, merge and remove to the
   * addresses, but removing one from this list does not delete it.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
  private List<AddressEntity> tenantAddresses = new ArrayList<>();

  /**
   * Same ownership and cascade rules as the addresses: set each business hour's tenant for the
   * link to be stored.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
  private List<BusinessHourEntity> tenantBusinessHours = new ArrayList<>();

  /**
   * Same rules again: the transfer reason's own tenant field decides which tenant it belongs to.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
  private List<AgentTransferReasonEntity> tenantAgentTransferReasons = new ArrayList<>();

  /**
   * A list of keywords describing the tenant.
   */
  @ElementCollection
  @CollectionTable(name = "tenant_tag", joinColumns = @JoinColumn(name = "tenant_id", nullable = false))
  @Column(name = "keyword", nullable = false, length = 255)
  private Set<String> tenantTags = new HashSet<>();

  /**
   * No mappedBy, so the tenant_id key on each FAQ row is written from this list. The column is not
   * nullable, and orphanRemoval deletes any FAQ taken out of the list when the tenant is flushed.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumn(name = "tenant_id", nullable = false)
  private List<TenantFaqEntity> tenantFaqs = new ArrayList<>();

  /**
   * Inverse side like the addresses. Because cascade includes REMOVE, deleting the tenant also
   * deletes its agents.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
  private Set<AgentEntity> agents = new HashSet<>();

  /**
   * Owned from this side with a required tenant_id, as with the FAQs, so dropping a resource from
   * the list deletes its row.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumn(name = "tenant_id", nullable = false)
  private List<TenantResourceEntity> resources = new ArrayList<>();

  /**
   * Same as the resources, but held in a Set, so how duplicates collapse rests on
   * TenantPropertyEntity equality.
   */
  @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
  @JoinColumn(name = "tenant_id", nullable = false)
  private Set<TenantPropertyEntity> properties = new HashSet<>();

  /**
   * Inverse side with full cascade, so the department's tenant field must be set for the link to
   * persist.
   */
  @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
  private Set<DepartmentEntity> departments = new HashSet<>();

  /**
   * The tenant_id join column lives on TenantConfigEntity, and no cascade is declared. Setting
   * this field alone neither stores the link nor saves the config.
   */
  @OneToOne(fetch = FetchType.LAZY, mappedBy = "tenant")
  private TenantConfigEntity tenantConfig;

  // **************** Getters and Setters ****************

  public String getTenantName() {
    return tenantName;
  }

  public void setTenantName(String tenantName) {
    this.tenantName = tenantName;
  }

  public String getAccountId() {
    return accountId;
  }

  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }

  public String getTenantOrgName() {
    return tenantOrgName;
  }

  public void setTenantOrgName(String tenantOrgName) {
    this.tenantOrgName = tenantOrgName;
  }

  public TenantState getState() {
    return state;
  }

  public void setState(TenantState state) {
    this.state = state;
  }

  public String getContactEmail() {
    return contactEmail;
  }

  public void setContactEmail(String contactEmail) {
    this.contactEmail = contactEmail;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  public String getRosterJid() {
    return rosterJid;
  }

  public void setRosterJid(String rosterJid) {
    this.rosterJid = rosterJid;
  }

  public String getTenantBotJid() {
    return tenantBotJid;
  }

  public void setTenantBotJid(String tenantBotJid) {
    this.tenantBotJid = tenantBotJid;
  }

  public String getBotPassword() {
    return botPassword;
  }

  public void setBotPassword(String botPassword) {
    this.botPassword = botPassword;
  }

  public String getCsBotName() {
    return csBotName;
  }

  public void setCsBotName(String csBotName) {
    this.csBotName = csBotName;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  /**
   * Returns the live mapped list rather than a copy, so edits made through it are what the cascade
   * acts on.
   */
  public List<AddressEntity> getTenantAddresses() {
    return tenantAddresses;
  }

  public void setTenantAddresses(List<AddressEntity> tenantAddresses) {
    this.tenantAddresses = tenantAddresses;
  }

  public List<AgentTransferReasonEntity> getTenantAgentTransferReasons() {
    return tenantAgentTransferReasons;
  }

  public void setTenantAgentTransferReasons(List<AgentTransferReasonEntity> tenantAgentTransferReasons) {
    this.tenantAgentTransferReasons = tenantAgentTransferReasons;
  }

  public List<BusinessHourEntity> getTenantBusinessHours() {
    return tenantBusinessHours;
  }

  public void setTenantBusinessHours(List<BusinessHourEntity> tenantBusinessHours) {
    this.tenantBusinessHours = tenantBusinessHours;
  }

  /**
   * Keywords live in the tenant_tag table keyed by tenant_id, and the returned Set is the live
   * one, so adding or removing through it changes those rows.
   */
  public Set<String> getTenantTags() {
    return tenantTags;
  }

  public void setTenantTags(Set<String> tenantTags) {
    this.tenantTags = tenantTags;
  }

  public List<TenantFaqEntity> getTenantFaqs() {
    return tenantFaqs;
  }

  public void setTenantFaqs(List<TenantFaqEntity> tenantFaqs) {
    this.tenantFaqs = tenantFaqs;
  }

  public Set<AgentEntity> getAgents() {
    return agents;
  }

  public void setAgents(Set<AgentEntity> agents) {
    this.agents = agents;
  }

  public Integer getSessionsCapacity() {
    return sessionsCapacity;
  }

  public void setSessionsCapacity(Integer sessionsCapacity) {
    this.sessionsCapacity = sessionsCapacity;
  }

  public List<TenantResourceEntity> getResources() {
    return resources;
  }

  public void setResources(List<TenantResourceEntity> resources) {
    this.resources = resources;
  }

  public Set<TenantPropertyEntity> getProperties() {
    return properties;
  }

  public void setProperties(Set<TenantPropertyEntity> properties) {
    this.properties = properties;
  }

  public Set<DepartmentEntity> getDepartments() {
    return departments;
  }

  public void setDepartments(Set<DepartmentEntity> departments) {
    this.departments = departments;
  }

  public TenantConfigEntity getTenantConfig() {
    return tenantConfig;
  }

  public void setTenantConfig(TenantConfigEntity tenantConfig) {
    this.tenantConfig = tenantConfig;
  }

  @Override
  public String toString() {
    // A stored bot password prints as "****" and a missing one as null. Addresses, transfer
    // reasons, agents and tenantConfig are left out. Omitting tenantConfig keeps
    // TenantConfigEntity.toString, which prints its tenant, from calling back into this method.
    // The listed collections are read, so they get loaded when this runs.
    return "TenantEntity{" +
        "accountId='" + accountId + '\'' +
        ", tenantOrgName='" + tenantOrgName + '\'' +
        ", tenantName='" + tenantName + '\'' +
        ", contactEmail='" + contactEmail + '\'' +
        ", state=" + state +
        ", description='" + description + '\'' +
        ", shortDescription='" + shortDescription + '\'' +
        ", rosterJid='" + rosterJid + '\'' +
        ", tenantBotJid='" + tenantBotJid + '\'' +
        ", botPassword='" + (botPassword == null ? null : "****") + '\'' +
        ", csBotName='" + csBotName + '\'' +
        ", category='" + category + '\'' +
        ", sessionsCapacity=" + sessionsCapacity +
        ", tenantBusinessHours=" + tenantBusinessHours +
        ", tenantTags=" + tenantTags +
        ", tenantFaqs=" + tenantFaqs +
        ", resources=" + resources +
        ", properties=" + properties +
        ", departments=" + departments +
        '}';
  }

}
