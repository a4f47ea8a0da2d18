package com.mimetro.touch.xmpp.agentmanager;

import tigase.jaxmpp.core.client.BareJID;

/**
 * One roster of the agent manager's roster list; the description may be null.
 */
public class Roster {

    private final BareJID rosterJid;
    private final String description;
    private final String mucDomain;

    public Roster(BareJID rosterJid, String description, String mucDomain) {
        this.rosterJid = rosterJid;
        this.description = description;
        this.mucDomain = mucDomain;
    }
}
