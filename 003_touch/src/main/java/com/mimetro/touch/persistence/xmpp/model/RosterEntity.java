/*
 * Maps a roster row that owns a set of XMPP accounts and a set of departments, along with its
 * unique jid, MUC domain, description and scheduling algorithm. The add and remove helpers build a
 * child entity and change the in-memory set. Both collections cascade every operation and remove
 * orphans, so saving the roster persists new children and deletes removed ones. Equality and
 * hashing rest on the base entity plus the roster jid.
 */
package com.mimetro.touch.persistence.xmpp.model;

import com.mimetro.touch.persistence.base.model.BaseEntity;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/** Entity that is used to configure roster for XMPP server */
@Entity
@Table(name = "roster")
public class RosterEntity extends BaseEntity {

    /**
     * Rows are loaded eagerly and sorted by jid when read from the database, while the
     * LinkedHashSet keeps insertion order for accounts added in memory.
     */
    @OneToMany(mappedBy = "roster", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy("jid")
    private Set<XmppAccountEntity> jids = new LinkedHashSet<>();
    @OneToMany(mappedBy = "roster", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy("name")
    private Set<DepartmentEntity> departments = new LinkedHashSet<>();
    @Column(name = "jid", nullable = false, length = 128, unique = true)
    private String jid;
    @Column(name = "muc_domain", nullable = false, length = 64)
    private String mucDomain;
    @Column(name = "description", length = 1024)
    private String description;
    /**
     * The enum is stored by constant name, and the column allows null, so a roster may have no
     * algorithm set.
     */
    @Column(name = "algorithm", length = 128)
    @Enumerated(EnumType.STRING)
    private AgentSchedulerAlgorithm algorithm;

    /**
     * The back-link to this roster is needed because the mappedBy side owns the foreign key that
     * is written on save. Returns false when the set already holds an account that
     * XmppAccountEntity's equals treats as the same.
     */
    public boolean addRosterJid(final String jid, XmppRole role) {
        XmppAccountEntity xmppAccount = new XmppAccountEntity();
        xmppAccount.setJid(jid);
        xmppAccount.setRole(role);
        xmppAccount.setRoster(this);
        return this.jids.add(xmppAccount);
    }

    /**
     * Removal uses a probe that carries only the jid, so it finds the stored account only if
     * XmppAccountEntity's equality matches on that field. A removed account is deleted on flush
     * through orphan removal.
     */
    public boolean removeRosterJid(final String jid) {
        XmppAccountEntity xmppAccount = new XmppAccountEntity();
        xmppAccount.setJid(jid);
        return this.jids.remove(xmppAccount);
    }

    public boolean addRosterDepartment(final String departmentName, String description) {
        DepartmentEntity department = new DepartmentEntity();
        department.setName(departmentName);
        department.setDescription(description);
        department.setRoster(this);
        return this.departments.add(department);
    }

    /**
     * Uses the same probe approach as account removal, with the name and roster set, so a match
     * depends on DepartmentEntity's equals.
     */
    public boolean removeRosterDepartment(final String departmentName) {
        DepartmentEntity department = new DepartmentEntity();
        department.setName(departmentName);
        department.setRoster(this);
        return this.departments.remove(department);
    }

    /**
     * Edits the first account whose jid equals oldJid in place rather than removing and re-adding
     * it, so the row keeps its identity and is updated on flush. Returns false and changes nothing
     * when no account has oldJid.
     */
    public boolean updateRosterJid(final String oldJid, final String newJid, final XmppRole newRole) {
        Optional<XmppAccountEntity> accountEntity = this.jids.stream().filter(account -> account.getJid().equals(oldJid)).findFirst();
        if (!accountEntity.isPresent()) {
            return false;
        }
        XmppAccountEntity oldEntity = accountEntity.get();
        oldEntity.setJid(newJid);
        oldEntity.setRole(newRole);
        return true;
    }

    public String getMucDomain() {
        return mucDomain;
    }

    public void setMucDomain(String mucDomain) {
        this.mucDomain = mucDomain;
    }

    public Set<XmppAccountEntity> getJids() {
        return jids;
    }

    public void setJids(Set<XmppAccountEntity> jids) {
        this.jids = jids;
    }

    public Set<DepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Set<DepartmentEntity> departments) {
        this.departments = departments;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AgentSchedulerAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(AgentSchedulerAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("RosterEntity{");
        sb.append("jids=").append(jids);
        sb.append(", departments=").append(departments);
        sb.append(", jid='").append(jid).append('\'');
        sb.append(", mucDomain='").append(mucDomain).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", algorithm=").append(algorithm);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final RosterEntity that = (RosterEntity) o;

        // The jid is dereferenced here and in hashCode, so it must be set before rosters are
        // compared or hashed.
        return jid.equals(that.jid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + jid.hashCode();
        return result;
    }
}
