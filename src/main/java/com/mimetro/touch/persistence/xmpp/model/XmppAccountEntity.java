/*
 * Maps one XMPP account of a roster: a required, globally unique jid, an optional role stored by
 * name and a required roster link. Identity in collections follows the jid, not the database id.
 * An unsaved account and a loaded account with the same jid therefore count as one element.
 */
package com.mimetro.touch.persistence.xmpp.model;

import com.mimetro.touch.persistence.base.model.BaseIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * An XMPP account in a roster. Two accounts are equal when their jids are, which is how
 * RosterEntity finds and removes them.
 */
@Entity
@Table(name = "xmpp_account")
public class XmppAccountEntity extends BaseIdEntity {

    @Column(name = "jid", nullable = false, unique = true)
    private String jid;

    @Column(name = "role", length = 32)
    @Enumerated(EnumType.STRING)
    private XmppRole role;

    /**
     * Eager by default and required. The roster_id column makes this side the owner of the link.
     */
    @ManyToOne
    @JoinColumn(name = "roster_id", nullable = false)
    private RosterEntity roster;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public XmppRole getRole() {
        return role;
    }

    public void setRole(XmppRole role) {
        this.role = role;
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
        XmppAccountEntity that = (XmppAccountEntity) o;
        // An account with a null jid equals only itself, because the identity check above is then
        // its only way to return true.
        return jid != null && jid.equals(that.jid);
    }

    @Override
    public int hashCode() {
        // Zero for a null jid keeps equal objects on equal hashes. Changing jid while the account
        // sits in a hash set leaves it filed under the old hash.
        return jid == null ? 0 : jid.hashCode();
    }

    @Override
    public String toString() {
        return "XmppAccountEntity{jid='" + jid + "', role=" + role + '}';
    }
}
