package com.mimetro.touch.agent.xmpp.modules;

import tigase.jaxmpp.core.client.BareJID;

/**
 * An offer as OfferModule reads it from the agent manager's offer iq; department may be null.
 */
public class Offer {

	private final String id;
	private final long timeout;
	private final BareJID rosterJid;
	private final BareJID roomJid;
	private final String department;
	private final String clientId;
	private final String sessionId;

	public Offer(String id, long timeout, BareJID rosterJid, BareJID roomJid, String department, String clientId,
			String sessionId) {
		this.id = id;
		this.timeout = timeout;
		this.rosterJid = rosterJid;
		this.roomJid = roomJid;
		this.department = department;
		this.clientId = clientId;
		this.sessionId = sessionId;
	}

	public String getId() {
		return id;
	}

	public BareJID getRoomJid() {
		return roomJid;
	}
}
