/*
 * Maps an agent row: a required XMPP jid and its password, personal details, an optional user id,
 * the owning tenant and the agent's departments. This side owns the agent_department join table,
 * so changing the departments set is what writes or deletes join rows. AgentRepository queries
 * filter on the tenant, agentJid, userId, email and departments fields defined here.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An agent of a tenant with its XMPP account and departments.
 */
@Entity
@Table(name = "agent")
public class AgentEntity extends BaseEntity {

    /**
     * Unique across all agents, not per tenant, so findOneByAgentJid returns at most one agent.
     */
    @Column(name = "agent_jid", nullable = false, unique = true)
    private String agentJid;

    @Column(name = "agent_password")
    private String agentPassword;

    @Column(name = "name", length = 128)
    private String name;

    @Column(name = "surname", length = 128)
    private String surname;

    @Column(name = "email")
    private String email;

    /**
     * Not declared unique, so several agents may share a user id. That is the case
     * findFirstByUserId tolerates.
     */
    @Column(name = "user_id", length = 64)
    private String userId;

    /**
     * Required and lazily loaded. Queries such as findByTenantId compare a.tenant.id without
     * loading the tenant itself.
     */
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tenant_id", nullable = false)
    private TenantEntity tenant;

    /**
     * No cascade is set, so each department must already be persisted before the agent is saved.
     * Inner fetch joins on this set in AgentRepository skip agents whose set is empty.
     */
    @ManyToMany
    @JoinTable(name = "agent_department",
            joinColumns = @JoinColumn(name = "agent_id", nullable = false),
            inverseJoinColumns = @JoinColumn(name = "department_id", nullable = false))
    private Set<DepartmentEntity> departments = new HashSet<>();

    public String getAgentJid() {
        return agentJid;
    }

    public void setAgentJid(String agentJid) {
        this.agentJid = agentJid;
    }

    public String getAgentPassword() {
        return agentPassword;
    }

    public void setAgentPassword(String agentPassword) {
        this.agentPassword = agentPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }

    public Set<DepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Set<DepartmentEntity> departments) {
        this.departments = departments;
    }
}
