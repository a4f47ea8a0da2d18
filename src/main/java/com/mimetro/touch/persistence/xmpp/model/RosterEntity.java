/*
 * JPA entity for a roster, compared by its jid, that owns its XMPP accounts and departments as
 * eagerly loaded child collections. Each add helper builds the child from plain values and sets
 * its back-reference to this roster; with cascade and orphan removal, saving the roster then
 * inserts new children and deletes removed ones. Removal builds a probe child and relies on the
 * child classes' equals and hashCode to find the stored one.
 */
package com.mimetro.touch.persistence.xmpp.model;

import com.mimetro.touch.model.AgentSchedulerAlgorithm;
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

@Entity
@Table(name = "roster")
public class RosterEntity extends BaseEntity {

    @OneToMany(mappedBy = "roster", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy(value = "jid")
    private Set<XmppAccountEntity> jids = new LinkedHashSet<>();

    /**
     * Same ownership and ordering rules as the accounts set, with departments ordered by name when
     * loaded.
     */
    @OneToMany(mappedBy = "roster", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @OrderBy(value = "name")
    private Set<XmppDepartmentEntity> departments = new LinkedHashSet<>();

    /**
     * Unique and non-null; equals and hashCode depend on it, so it must be set before comparing or
     * hashing this roster.
     */
    @Column(name = "jid", unique = true, nullable = false)
    private String jid;

    @Column(name = "muc_domain", length = 64, nullable = false)
    private String mucDomain;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Stored as the enum constant's name, so renaming a constant leaves existing rows unreadable.
     */
    @Column(name = "algorithm", length = 128)
    @Enumerated(value = EnumType.STRING)
    private AgentSchedulerAlgorithm algorithm;

    public RosterEntity() {
    }

    /**
     * Returns false and leaves the set unchanged when it already holds an account equal to the new
     * one under XmppAccountEntity's equals.
     */
    public boolean addRosterJid(String jid, XmppRole role) {
        XmppAccountEntity xmppAccount = new XmppAccountEntity();
        xmppAccount.setJid(jid);
        xmppAccount.setRole(role);
        xmppAccount.setRoster(this);
        return jids.add(xmppAccount);
    }

    /**
     * The probe carries only the jid, not the role or roster, so it removes a stored account only
     * if XmppAccountEntity's equals and hashCode match on the jid alone; a removed account is then
     * deleted as an orphan.
     */
    public boolean removeRosterJid(String jid) {
        XmppAccountEntity xmppAccount = new XmppAccountEntity();
        xmppAccount.setJid(jid);
        return jids.remove(xmppAccount);
    }

    public boolean addRosterDepartment(String departmentName, String description) {
        XmppDepartmentEntity department = new XmppDepartmentEntity();
        department.setName(departmentName);
        department.setDescription(description);
        department.setRoster(this);
        return departments.add(department);
    }

    /**
     * The probe carries the name and this roster, so it matches a stored department only when
     * XmppDepartmentEntity's equality holds on those fields.
     */
    public boolean removeRosterDepartment(String departmentName) {
        XmppDepartmentEntity department = new XmppDepartmentEntity();
        department.setName(departmentName);
        department.setRoster(this);
        return departments.remove(department);
    }

    /**
     * Edits the first account whose jid equals oldJid in place, so the same child row is updated
     * rather than replaced. Example: with accounts a@x and b@x, updateRosterJid("b@x", "c@x",
     * role) renames b@x to c@x and returns true; an unknown oldJid returns false and changes
     * nothing.
     */
    public boolean updateRosterJid(String oldJid, String newJid, XmppRole newRole) {
        Optional<XmppAccountEntity> accountEntity = this.jids.stream()
                .filter(account -> account.getJid().equals(oldJid))
                .findFirst();

        if (!accountEntity.isPresent()) {
            return false;
        }
        
        XmppAccountEntity oldEntity = accountEntity.get();
        oldEntity.setJid(newJid);
        oldEntity.setRole(newRole);

        return true; // Indicates successful update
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

    public Set<XmppDepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Set<XmppDepartmentEntity> departments) {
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
        return "RosterEntity{" +
                "jids=" + jids +
                ", departments=" + departments +
                ", jid='" + jid + '\'' +
                ", mucDomain='" + mucDomain + '\'' +
                ", description='" + description + '\'' +
                ", algorithm=" + algorithm +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact runtime class must match, so a subclass or proxy class never equals a plain
        // RosterEntity.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RosterEntity that = (RosterEntity) o;
        return jid.equals(that.jid);
    }

    @Override
    public int hashCode() {
        // Multiplies BaseEntity's hash by 31 and adds the jid hash, using the same fields that
        // equals compares.
        int result = super.hashCode();
        result = 31 * result + jid.hashCode();
        return result;
    }
}
