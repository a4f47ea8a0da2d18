// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * A room this connection joined. Occupants are keyed by nickname: getPresences() holds every
 * occupant present now, getTempOccupants() the ones the room listed before it confirmed the join.
 */
public class Room {

	private final Context context;
	private final BareJID roomJid;
	private final String nickname;
	private volatile boolean joined;
	private final Map<String, Occupant> presences = new ConcurrentHashMap<>();
	private final Map<String, Occupant> tempOccupants = new ConcurrentHashMap<>();

	Room(Context context, BareJID roomJid, String nickname) {
		this.context = context;
		this.roomJid = roomJid;
		this.nickname = nickname;
	}

	public BareJID getRoomJid() {
		return roomJid;
	}

	public Map<String, Occupant> getPresences() {
		return presences;
	}

	public Map<String, Occupant> getTempOccupants() {
		return tempOccupants;
	}

	/** Sends the message to the room as groupchat. */
	public void sendMessage(Message message) throws JaxmppException {
		message.setTo(JID.jidInstance(roomJid));
		message.setType(StanzaType.groupchat);
		context.send(message);
	}

	String getNickname() {
		return nickname;
	}

	boolean isJoined() {
		return joined;
	}

	void setJoined(boolean joined) {
		this.joined = joined;
	}
}
