package com.mimetro.touch.agent.xmpp;

import tigase.jaxmpp.core.client.JID;

/**
 * One item of a room's disco#items answer: the occupant's nickname and JID.
 */
public class MucRoomOccupant {

	private final String name;
	private final JID jid;

	public MucRoomOccupant(String name, JID jid) {
		this.name = name;
		this.jid = jid;
	}

	public String getName() {
		return name;
	}
}
