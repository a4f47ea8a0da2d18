// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * Multi-user chat (XEP-0045): joins and leaves rooms, sends mediated invitations, and turns the
 * presences and groupchat messages of joined rooms, and invitations, into events.
 */
public class MucModule extends AbstractStanzaModule<Stanza> {

	static final String MUC_XMLNS = "http://jabber.org/protocol/muc";
	static final String MUC_USER_XMLNS = "http://jabber.org/protocol/muc#user";

	private final Map<BareJID, Room> rooms = new ConcurrentHashMap<>();

	private final Criteria criteria = new Criteria() {
		@Override
		public Criteria add(Criteria criteria) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean match(Element element) throws XMLException {
			final String name = element.getName();
			if (!"presence".equals(name) && !"message".equals(name)) {
				return false;
			}
			final String from = element.getAttribute("from");
			if (from == null) {
				return false;
			}
			// Only mediated invitations (an invite inside the muc#user x element) count as
			// invitations in this stub; jaxmpp also recognises direct invitations (XEP-0249) and
			// fires InvitationReceivedEvent for them.
			if ("message".equals(name) && isInvitation(element)) {
				return true;
			}
			if ("message".equals(name) && !"groupchat".equals(element.getAttribute("type"))) {
				return false;
			}
			return rooms.containsKey(BareJID.bareJIDInstance(from));
		}
	};

	private static boolean isInvitation(Element element) throws XMLException {
		final Element x = element.getChildrenNS("x", MUC_USER_XMLNS);
		return x != null && x.getFirstChild("invite") != null;
	}

	@Override
	public Criteria getCriteria() {
		return criteria;
	}

	@Override
	public String[] getFeatures() {
		return new String[] { MUC_XMLNS };
	}

	public Room join(String roomName, String mucServer, String nickname) throws JaxmppException {
		final BareJID roomJid = BareJID.bareJIDInstance(roomName, mucServer);
		final Room room = new Room(context, roomJid, nickname);
		rooms.put(roomJid, room);
		final Presence presence = Presence.create();
		presence.setTo(JID.jidInstance(roomJid, nickname));
		final Element x = ElementFactory.create("x");
		x.setXMLNS(MUC_XMLNS);
		presence.addChild(x);
		write(presence);
		return room;
	}

	public void leave(Room room) throws JaxmppException {
		rooms.remove(room.getRoomJid());
		final Presence presence = Presence.create();
		presence.setTo(JID.jidInstance(room.getRoomJid(), room.getNickname()));
		presence.setType(StanzaType.unavailable);
		write(presence);
	}

	/** Mediated invitation: the room passes it on to the invitee. */
	public void invite(Room room, JID invitee, String reason) throws JaxmppException {
		final Message message = Message.create();
		message.setTo(JID.jidInstance(room.getRoomJid()));
		final Element x = ElementFactory.create("x");
		x.setXMLNS(MUC_USER_XMLNS);
		final Element invite = x.addChild(ElementFactory.create("invite"));
		invite.setAttribute("to", invitee.toString());
		if (reason != null) {
			invite.addChild(ElementFactory.create("reason")).setValue(reason);
		}
		message.addChild(x);
		write(message);
	}

	public Room getRoom(BareJID roomJid) {
		return rooms.get(roomJid);
	}

	public Collection<Room> getRooms() {
		return new ArrayList<>(rooms.values());
	}

	@Override
	public void process(Stanza stanza) throws JaxmppException {
		if (stanza instanceof Message) {
			if (isInvitation(stanza)) {
				processInvitation((Message) stanza);
			} else {
				processMessage((Message) stanza);
			}
		} else if (stanza instanceof Presence) {
			processPresence((Presence) stanza);
		}
	}

	private void processInvitation(Message message) throws JaxmppException {
		final Element invite = message.getChildrenNS("x", MUC_USER_XMLNS).getFirstChild("invite");
		final String inviter = invite.getAttribute("from");
		final Element reasonElement = invite.getFirstChild("reason");
		final BareJID roomJid = message.getFrom().getBareJid();
		final Invitation invitation = new Invitation(roomJid, inviter == null ? null : JID.jidInstance(inviter),
			reasonElement == null ? null : reasonElement.getValue());
		fireEvent(new InvitationReceivedHandler.InvitationReceivedEvent(context.getSessionObject(), invitation,
			invitation.inviterJid, roomJid));
	}

	private void processMessage(Message message) throws JaxmppException {
		final JID from = message.getFrom();
		final Room room = rooms.get(from.getBareJid());
		if (room == null) {
			return;
		}
		fireEvent(new MucMessageReceivedHandler.MucMessageReceivedEvent(context.getSessionObject(), message, room,
			from.getResource(), delayOf(message)));
	}

	/** The XEP-0203 delay stamp of the message, or now when it has none. */
	private static Date delayOf(Message message) throws XMLException {
		final Element delay = message.getChildrenNS("delay", "urn:xmpp:delay");
		if (delay != null && delay.getAttribute("stamp") != null) {
			try {
				return Date.from(OffsetDateTime.parse(delay.getAttribute("stamp")).toInstant());
			} catch (RuntimeException e) {
				// an unreadable stamp counts as none
			}
		}
		return new Date();
	}

	private void processPresence(Presence presence) throws JaxmppException {
		final JID from = presence.getFrom();
		final Room room = rooms.get(from.getBareJid());
		final String nickname = from.getResource();
		// Error presences from a room are dropped silently here, whereas jaxmpp's MucModule fires
		// a PresenceErrorEvent for them, so a failed join raises no event in this stub.
		if (room == null || nickname == null || presence.getType() == StanzaType.error) {
			return;
		}
		final Element x = presence.getChildrenNS("x", MUC_USER_XMLNS);
		final List<String> statuses = new ArrayList<>();
		if (x != null) {
			for (Element status : x.getChildren("status")) {
				statuses.add(status.getAttribute("code"));
			}
		}
		final boolean self = statuses.contains("110") || nickname.equals(room.getNickname());
		final boolean unavailable = presence.getType() == StanzaType.unavailable;

		if (self) {
			if (unavailable && !room.isJoined()) {
				// an earlier occupant with this full JID left; this join is still pending
				return;
			}
			if (unavailable) {
				rooms.remove(room.getRoomJid());
				room.setJoined(false);
				room.getPresences().remove(nickname);
				fireEvent(new RoomClosedHandler.RoomClosedEvent(context.getSessionObject(), presence, room));
			} else {
				Occupant occupant = room.getPresences().get(nickname);
				if (occupant == null) {
					room.getPresences().put(nickname, new Occupant(presence));
				} else {
					occupant.setPresence(presence);
				}
				if (!room.isJoined()) {
					room.setJoined(true);
					fireEvent(new YouJoinedHandler.YouJoinedEvent(context.getSessionObject(), room, nickname));
				}
			}
			return;
		}

		Occupant occupant = room.getPresences().get(nickname);
		// This stub does not read status code 303. A nickname change therefore arrives as an
		// unavailable presence, which fires OccupantLeavedEvent, followed by a presence under the
		// new nickname, which fires OccupantComesEvent. Jaxmpp instead fires an
		// OccupantChangedNickEvent.
		if (unavailable) {
			if (occupant != null) {
				room.getPresences().remove(nickname);
				room.getTempOccupants().remove(nickname);
				occupant.setPresence(presence);
				fireEvent(new OccupantLeavedHandler.OccupantLeavedEvent(context.getSessionObject(), room, occupant));
			}
		} else if (occupant == null) {
			occupant = new Occupant(presence);
			room.getPresences().put(nickname, occupant);
			if (!room.isJoined()) {
				room.getTempOccupants().put(nickname, occupant);
			}
			fireEvent(new OccupantComesHandler.OccupantComesEvent(context.getSessionObject(), room, occupant, nickname));
		} else {
			occupant.setPresence(presence);
			fireEvent(new OccupantChangedPresenceHandler.OccupantChangedPresenceEvent(context.getSessionObject(), room,
				occupant, presence));
		}
	}

	/** A mediated invitation to a room. */
	public static class Invitation {

		private final BareJID roomJid;
		private final JID inviterJid;
		private final String reason;

		Invitation(BareJID roomJid, JID inviterJid, String reason) {
			this.roomJid = roomJid;
			this.inviterJid = inviterJid;
			this.reason = reason;
		}
	}

	public interface YouJoinedHandler extends EventHandler {

		void onYouJoined(SessionObject sessionObject, Room room, String asNickname);

		class YouJoinedEvent extends JaxmppEvent<YouJoinedHandler> {

			private final Room room;
			private final String nickname;

			public YouJoinedEvent(SessionObject sessionObject, Room room, String nickname) {
				super(sessionObject);
				this.room = room;
				this.nickname = nickname;
			}

			@Override
			protected void dispatch(YouJoinedHandler handler) {
				handler.onYouJoined(sessionObject, room, nickname);
			}
		}
	}

	public interface MucMessageReceivedHandler extends EventHandler {

		void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp);

		class MucMessageReceivedEvent extends JaxmppEvent<MucMessageReceivedHandler> {

			private final Message message;
			private final Room room;
			private final String nickname;
			private final Date timestamp;

			public MucMessageReceivedEvent(SessionObject sessionObject, Message message, Room room, String nickname,
				Date timestamp) {
				super(sessionObject);
				this.message = message;
				this.room = room;
				this.nickname = nickname;
				this.timestamp = timestamp;
			}

			@Override
			protected void dispatch(MucMessageReceivedHandler handler) {
				handler.onMucMessageReceived(sessionObject, message, room, nickname, timestamp);
			}
		}
	}

	public interface OccupantComesHandler extends EventHandler {

		void onOccupantComes(SessionObject sessionObject, Room room, Occupant occupant, String nickname);

		class OccupantComesEvent extends JaxmppEvent<OccupantComesHandler> {

			private final Room room;
			private final Occupant occupant;
			private final String nickname;

			public OccupantComesEvent(SessionObject sessionObject, Room room, Occupant occupant, String nickname) {
				super(sessionObject);
				this.room = room;
				this.occupant = occupant;
				this.nickname = nickname;
			}

			@Override
			protected void dispatch(OccupantComesHandler handler) {
				handler.onOccupantComes(sessionObject, room, occupant, nickname);
			}
		}
	}

	public interface OccupantLeavedHandler extends EventHandler {

		void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant);

		class OccupantLeavedEvent extends JaxmppEvent<OccupantLeavedHandler> {

			private final Room room;
			private final Occupant occupant;

			public OccupantLeavedEvent(SessionObject sessionObject, Room room, Occupant occupant) {
				super(sessionObject);
				this.room = room;
				this.occupant = occupant;
			}

			@Override
			protected void dispatch(OccupantLeavedHandler handler) {
				handler.onOccupantLeaved(sessionObject, room, occupant);
			}
		}
	}

	public interface OccupantChangedPresenceHandler extends EventHandler {

		void onOccupantChangedPresence(SessionObject sessionObject, Room room, Occupant occupant, Presence newPresence);

		class OccupantChangedPresenceEvent extends JaxmppEvent<OccupantChangedPresenceHandler> {

			private final Room room;
			private final Occupant occupant;
			private final Presence presence;

			public OccupantChangedPresenceEvent(SessionObject sessionObject, Room room, Occupant occupant, Presence presence) {
				super(sessionObject);
				this.room = room;
				this.occupant = occupant;
				this.presence = presence;
			}

			@Override
			protected void dispatch(OccupantChangedPresenceHandler handler) {
				handler.onOccupantChangedPresence(sessionObject, room, occupant, presence);
			}
		}
	}

	public interface RoomClosedHandler extends EventHandler {

		void onRoomClosed(SessionObject sessionObject, Presence presence, Room room);

		class RoomClosedEvent extends JaxmppEvent<RoomClosedHandler> {

			private final Presence presence;
			private final Room room;

			public RoomClosedEvent(SessionObject sessionObject, Presence presence, Room room) {
				super(sessionObject);
				this.presence = presence;
				this.room = room;
			}

			@Override
			protected void dispatch(RoomClosedHandler handler) {
				handler.onRoomClosed(sessionObject, presence, room);
			}
		}
	}

	public interface InvitationReceivedHandler extends EventHandler {

		void onInvitationReceived(SessionObject sessionObject, Invitation invitation, JID inviterJID, BareJID roomJID);

		class InvitationReceivedEvent extends JaxmppEvent<InvitationReceivedHandler> {

			private final Invitation invitation;
			private final JID inviterJid;
			private final BareJID roomJid;

			public InvitationReceivedEvent(SessionObject sessionObject, Invitation invitation, JID inviterJid, BareJID roomJid) {
				super(sessionObject);
				this.invitation = invitation;
				this.inviterJid = inviterJid;
				this.roomJid = roomJid;
			}

			@Override
			protected void dispatch(InvitationReceivedHandler handler) {
				handler.onInvitationReceived(sessionObject, invitation, inviterJid, roomJid);
			}
		}
	}
}
