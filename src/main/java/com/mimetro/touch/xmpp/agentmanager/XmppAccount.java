package com.mimetro.touch.xmpp.agentmanager;

import com.mimetro.touch.persistence.xmpp.model.XmppRole;

import tigase.jaxmpp.core.client.BareJID;

/**
 * An account to put on a roster, with its role there.
 */
public class XmppAccount {

    private final BareJID bareJID;
    private final XmppRole role;

    public XmppAccount(BareJID bareJID, XmppRole role) {
        this.bareJID = bareJID;
        this.role = role;
    }

    public BareJID getBareJID() {
        return bareJID;
    }

    public XmppRole getRole() {
        return role;
    }
}
