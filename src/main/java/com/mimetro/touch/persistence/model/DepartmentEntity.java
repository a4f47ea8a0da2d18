/*
 * Maps a named department of a tenant to a row of department. Both the name and the tenant are
 * required. Agents join departments through the agent_department table owned by AgentEntity.
 */
package com.mimetro.touch.persistence.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A department of a tenant, grouping its agents.
 */
@Entity
@Table(name = "department")
public class DepartmentEntity extends BaseEntity {

    /**
     * The field is name but the column is department_name. JPQL such as d.name in AgentRepository
     * uses the field name.
     */
    @Column(name = "department_name", nullable = false, length = 128)
    private String name;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "tenant_id", nullable = false)
    private TenantEntity tenant;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TenantEntity getTenant() {
        return tenant;
    }

    public void setTenant(TenantEntity tenant) {
        this.tenant = tenant;
    }

    @Override
    public String toString() {
        // Reads only the id and name, so printing a department does not load its lazy tenant.
        return "DepartmentEntity{id='" + getId() + "', name='" + name + "'}";
    }
}
