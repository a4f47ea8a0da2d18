/*
 * Runs an agent that joins chat rooms it is invited to and replies to users by sending their
 * messages back in uppercase. The constructor fixes one random nickname, and start connects the
 * XmppClient and registers three inner handlers that share that client and nickname. Invitations
 * lead to joinRoom, and room messages from users are uppercased and sent back to the same room.
 * When a user leaves, the agent leaves too. None of this happens until start is called, because
 * the handlers are only registered there.
 */
package com.mimetro.touch.agent.xmpp;

import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.google.common.base.Strings;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class AgentClient {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private static final String AGENT_NICK_PREFFIX = "agent-";
	private static final String BOT_NICK_PREFFIX = "tbot-";

	private XmppClient xmppClient;
	/**
	 * Set once per instance, for example "agent-" followed by a 36-character random UUID. The
	 * handlers use the "agent-" prefix to recognise agents, this one included.
	 */
	private String nickName;

	public AgentClient(XmppClient client) {
		xmppClient = client;
		nickName = generateAgentNickname();
		log.debug("Agent nick {}", nickName);
	}

	public void start() {
		xmppClient.connect();

		// Listen for invites
		xmppClient.addMucInvitationReceivedHandler(new InvitationReceivedHandler());
		// Listen for messages
		xmppClient.addMucMessageReceivedHandler(new MucMessageReceivedHandler());
		// Listen for client leaving the room
		xmppClient.addOccupantLeftTheRoomHandler(new ClientLeavedRoomHandler());

		log.info("Agent {} logged in", xmppClient.getLoginJid());
	}

	private String generateAgentNickname() {
		return AGENT_NICK_PREFFIX + UUID.randomUUID().toString();
	}

	/**
	 * Room invitation handler
	 */
	private class InvitationReceivedHandler implements MucModule.InvitationReceivedHandler {

		@Override
		public void onInvitationReceived(SessionObject sessionObject, MucModule.Invitation invitation, JID inviterJID,
				BareJID roomJID) {

			log.info("Agent {} received invitation to join room {}", xmppClient.getLoginJid(), roomJID);
			xmppClient.joinRoom(roomJID.getLocalpart(), roomJID.getDomain(), nickName);
		}
	}

	private class MucMessageReceivedHandler implements MucModule.MucMessageReceivedHandler {

		@Override
		public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname,
				Date timestamp) {
			try {
				log.info("Agent received message from {}", nickname);

				// Skips other agents and tbot peers. It also skips this agent's own uppercased
				// replies, which the room reflects back under its "agent-" nick, so one reply
				// never sets off another. A null nickname would throw here and be logged by the
				// catch below.
				if (!nickname.startsWith(AGENT_NICK_PREFFIX) && !nickname.startsWith(BOT_NICK_PREFFIX)) {
					log.info("Translating user message to uppercase");

					String userMessage = message.getBody();
					// A message with no body text gets no answer; for example, "hello" is sent
					// back as "HELLO".
					if (!Strings.isNullOrEmpty(userMessage)) {
						userMessage = userMessage.toUpperCase();

						xmppClient.sendRoomMessage(room.getRoomJid(), userMessage);
					}
				}
			}
			catch (Exception e) {
				log.error("Failed to process user message", e);
			}
		}
	}

	private class ClientLeavedRoomHandler implements MucModule.OccupantLeavedHandler {
		@Override
		public void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant) {
			try {
				String nickname = occupant.getNickname();
				log.info("{} leaved the room", nickname);
				// Only a departing user makes the agent leave. Agents and tbot peers that leave,
				// this agent included, are ignored.
				if (!nickname.startsWith(AGENT_NICK_PREFFIX) && !nickname.startsWith(BOT_NICK_PREFFIX)) {
					log.info("Client left the room. Leaving room too!");
					xmppClient.leaveRoom(room);
					log.info("Agent left");
				}
			}
			catch (XMLException e) {
				log.error("Failed to process client leaved room event");
			}
		}
	}
}
