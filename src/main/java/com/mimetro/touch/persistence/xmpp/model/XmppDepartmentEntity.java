/*
 * Maps one department of a roster: a required name, an optional description of up to 1024
 * characters and a required roster link. Collection identity follows the name, so two departments
 * with the same name count as one even with different descriptions or ids.
 */
package com.mimetro.touch.persistence.xmpp.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A department of a roster. Two departments are equal when their names are, which is how
 * RosterEntity finds and removes them.
 */
@Entity
@Table(name = "xmpp_department")
public class XmppDepartmentEntity extends BaseIdEntity {

    @Column(name = "name", nullable = false, length = 128)
    private String name;

    @Column(name = "description", length = 1024)
    private String description;

    /**
     * Eager by default and required. The roster_id column makes this side the owner of the link.
     */
    @ManyToOne
    @JoinColumn(name = "roster_id", nullable = false)
    private RosterEntity roster;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public RosterEntity getRoster() {
        return roster;
    }

    public void setRoster(RosterEntity roster) {
        this.roster = roster;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XmppDepartmentEntity that = (XmppDepartmentEntity) o;
        // A department with a null name equals only itself, because the identity check above is
        // then its only way to return true.
        return name != null && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        // Zero for a null name keeps equal objects on equal hashes. Renaming a department while it
        // sits in a hash set leaves it filed under the old hash.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // Omits the roster, so printing a department does not print or load its roster.
        return "XmppDepartmentEntity{name='" + name + "', description='" + description + "'}";
    }
}
