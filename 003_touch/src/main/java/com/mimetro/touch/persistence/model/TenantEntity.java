/*
 * JPA entity for a tenant row: account and organisation data, contact details, a lifecycle state,
 * branding URLs, bot identity and a session capacity. It also holds the tenant's child data, such
 * as addresses, business hours, tags, FAQs, agents, resources, colours and departments. The tenant
 * owns addresses, business hours, FAQs, resources and colours: their tenant_id column is written
 * from this side, and they are saved, deleted and orphan-removed with the tenant. Agents and
 * departments are mapped from their own tenant field instead. Identity and any shared columns come
 * from BaseEntity.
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
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Represents a tenant within the system.
 */
@Entity
@Table(name = "tenant")
public class TenantEntity extends BaseEntity {

    /**
     * Column lengths are enforced by the database, not by these setters, so a longer value such as
     * a 33-character account ID fails only when the row is flushed.
     */
    @Column(name = "account_id", nullable = false, length = 32)
    private String accountId;

    @Column(name = "tenant_org_name", nullable = false, length = 255)
    private String tenantOrgName;

    @Column(name = "contact_phone", length = 15)
    private String contactPhone;

    @Column(name = "contact_email", length = 64)
    private String contactEmail;

    /**
     * Kept as the TenantState constant's name, not its ordinal, so adding or reordering constants
     * keeps stored rows valid, while renaming one does not.
     */
    @Column(name = "state", nullable = false, length = 64)
    @Enumerated(EnumType.STRING)
    private TenantState state;

    @Column(name = "description", length = 8192)
    private String description;

    @Column(name = "short_description", length = 128)
    private String shortDescription;

    /**
     * Required and unique, so two tenants cannot be saved with the same JID.
     */
    @Column(name = "tenant_jid", nullable = false, length = 255, unique = true)
    private String tenantJid;

    /**
     * Unique like tenantJid but nullable, so a tenant may exist without a bot JID.
     */
    @Column(name = "bot_jid", length = 255, unique = true)
    private String tenantBotJid;

    // Store URL here
    @Column(name = "tenant_logo_url", length = 512)
    private String tenantLogoUrl;

    // Store URL here
    @Column(name = "bg_chat_image", length = 512)
    private String tenantChatBgImageUrl;

    @Column(name = "bot_password")
    private String botPassword;

    /**
     * Unique across tenants when set.
     */
    @Column(name = "cs_bot_name", length = 255, unique = true)
    private String csBotName;

    @Column(name = "category", length = 256)
    private String category;

    /**
     * Boxed Integer, so null means no capacity was recorded; it is distinct from a capacity of
     * zero.
     */
    @Column(name = "sessions_capacity")
    private Integer sessionsCapacity;

    /**
     * Unidirectional one-to-many: the address table gets a non-null tenant_id column that this
     * entity fills on flush, and orphanRemoval deletes any address removed from the list.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "tenant_id", nullable = false)
    private List<AddressEntity> tenantAddresses = new ArrayList<>();

    /**
     * Same ownership as the addresses: business hours are written, cascaded and orphan-removed
     * through this list.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "tenant_id", nullable = false)
    private List<BusinessHourEntity> tenantBusinessHours = new ArrayList<>();

    /**
     * Tags are plain strings in the tenant_tag table, one keyword per row keyed by tenant_id;
     * because this is a Set, adding the same keyword twice keeps one row.
     */
    @ElementCollection
    @CollectionTable(name = "tenant_tag", joinColumns = @JoinColumn(name = "tenant_id", nullable = false))
    @Column(name = "keyword", nullable = false, length = 255)
    private Set<String> tenantTags = new HashSet<>();

    /**
     * FAQs follow the same owned, orphan-removed pattern as addresses.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "tenant_id", nullable = false)
    private List<TenantFaqEntity> tenantFaqs = new ArrayList<>();

    /**
     * The agent's tenant field owns this link, and there is no orphanRemoval, so removing an agent
     * from this set neither deletes it nor clears its tenant; the agent's own field must change
     * for the link to move.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
    private Set<AgentEntity> agents = new HashSet<>();

    /**
     * Resources are owned like addresses and deleted when removed from the list.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "tenant_id", nullable = false)
    private List<TenantResourceEntity> resources = new ArrayList<>();

    /**
     * Colours are owned like addresses but held in a Set, so equality of TenantColourEntity
     * decides which duplicates collapse.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "tenant_id", nullable = false)
    private Set<TenantColourEntity> colours = new HashSet<>();

    /**
     * Mapped from the department's tenant field like agents; cascade ALL still persists and
     * deletes departments with the tenant, but removing one from the set does not delete it.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "tenant")
    private Set<DepartmentEntity> departments = new HashSet<>();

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

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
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

    public String getTenantJid() {
        return tenantJid;
    }

    public void setTenantJid(String tenantJid) {
        this.tenantJid = tenantJid;
    }

    public String getTenantBotJid() {
        return tenantBotJid;
    }

    public void setTenantBotJid(String tenantBotJid) {
        this.tenantBotJid = tenantBotJid;
    }

    public String getTenantLogoUrl() {
        return tenantLogoUrl;
    }

    public void setTenantLogoUrl(String tenantLogoUrl) {
        this.tenantLogoUrl = tenantLogoUrl;
    }

    public String getTenantChatBgImageUrl() {
        return tenantChatBgImageUrl;
    }

    public void setTenantChatBgImageUrl(String tenantChatBgImageUrl) {
        this.tenantChatBgImageUrl = tenantChatBgImageUrl;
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

    public List<AddressEntity> getTenantAddresses() {
        return tenantAddresses;
    }

    /**
     * Replaces the whole list reference; the tenant then owns whatever list is passed, and the
     * items in it are cascaded on the next flush.
     */
    public void setTenantAddresses(List<AddressEntity> tenantAddresses) {
        this.tenantAddresses = tenantAddresses;
    }

    public List<BusinessHourEntity> getTenantBusinessHours() {
        return tenantBusinessHours;
    }

    public void setTenantBusinessHours(List<BusinessHourEntity> tenantBusinessHours) {
        this.tenantBusinessHours = tenantBusinessHours;
    }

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

    public Set<TenantColourEntity> getColours() {
        return colours;
    }

    public void setColours(Set<TenantColourEntity> colours) {
        this.colours = colours;
    }

    public Set<DepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Set<DepartmentEntity> departments) {
        this.departments = departments;
    }

    /**
     * Concatenates the toString of every collection except departments, so printing a tenant walks
     * addresses, hours, tags, FAQs, agents, resources and colours; botPassword is not included.
     */
    @Override
    public String toString() {
        return "TenantEntity{" +
                "accountId='" + accountId + '\'' +
                ", tenantOrgName='" + tenantOrgName + '\'' +
                ", contactEmail='" + contactEmail + '\'' +
                ", state=" + state +
                ", description='" + description + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", tenantJid='" + tenantJid + '\'' +
                ", tenantBotJid='" + tenantBotJid + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", tenantLogoUrl='" + tenantLogoUrl + '\'' +
                ", tenantChatBgImageUrl='" + tenantChatBgImageUrl + '\'' +
                ", tenantBusinessHours='" + tenantBusinessHours + '\'' +
                ", csBotName='" + csBotName + '\'' +
                ", category='" + category + '\'' +
                ", sessionsCapacity=" + sessionsCapacity +
                ", tenantAddresses=" + tenantAddresses +
                ", tenantTags=" + tenantTags +
                ", tenantFaqs=" + tenantFaqs +
                ", agents=" + agents +
                ", resources=" + resources +
                ", colours=" + colours +
                '}';
    }
}
