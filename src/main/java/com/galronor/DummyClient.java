/*
 * Connects an XMPP client, passing no user or password, and lets callers request a chat room,
 * invite an agent into it, send messages and leave. requestMucRoom must run first, because it
 * stores the room that sendMessage and leaveRoom use. The handlers only log events, except that
 * any occupant leaving ends the process.
 */
package com.galronor;

import com.mimetro.touch.tbot.xmpp.XmppClient;

import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.xml.XMLException;

public class DummyClient {

  private static final Logger log = LoggerFactory.getLogger(DummyClient.class);

  private static final int RECONNECT_INTERVAL = 30000;

  private XmppClient client;

  private BareJID rosterJid;

  private String clientId;

  /**
   * Set only by requestMucRoom and null until then.
   */
  private BareJID room;

  public DummyClient(String xmppHost, int port, String xmppDomain, BareJID rosterJid, String clientId) {
    this.rosterJid = rosterJid;
    this.clientId = clientId;
    this.client = new XmppClient(xmppHost, port, xmppDomain, RECONNECT_INTERVAL, null);
    setupHandlers();
    client.connect();
  }

  public BareJID requestMucRoom() {
    // The login JID is passed both as full and as bare JID. The returned room is joined under
    // clientId and remembered for later calls.
    BareJID roomJid = client.clientRequestMucRoom(client.getLoginJid(), client.getLoginJid().getBareJid());
    log.info("Room {} was created for client {}", roomJid, clientId);
    this.client.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), clientId);
    this.room = roomJid;
    return roomJid;
  }

  public void leaveRoom() {
    client.leaveRoom(client.getRoom(this.room));
    try {
      // Waits one second after leaving; an interruption is logged and the method returns.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      log.error(e.getMessage(), e);
    }
  }

  public String requestAgent(BareJID roomJid, String department) {
    // Each invitation carries a fresh random UUID string. The method returns whatever inviteAgent
    // yields.
    return client.inviteAgent(rosterJid, null, client.getLoginJid(), roomJid, clientId, UUID.randomUUID().toString(), department);
  }

  public void sendMessage(String message) {
    client.sendRoomMessage(this.room, message);
  }

  private void setupHandlers() {
    client.addInvitationOfferTimedOutHandler((sessionObject, offerId) ->
        log.info("Offer with id {} timed out. No free agents available", offerId));
    client.addMucMessageReceivedHandler((sessionObject, message, room, nickname, timestamp) -> {
      try {
        log.info("Message from {}: {}", nickname, message.getBody());
      } catch (XMLException e) {
        log.error("Failed to retrieve message", e);
      }
    });
    client.addMucYouJoinedHandler((sessionObject, room,asNickname) ->
        log.info("Client {} joined into room {}", clientId, room.getRoomJid()));
    client.addOccupantJoinedRoomHandler((sessionObject, room, occupant, nickname) -> {
      log.info("{} joined into the room {}", nickname, room.getRoomJid());
    });
    client.addOccupantLeftTheRoomHandler((sessionObject, room, occupant) -> {
      try {
        log.info("{} left the room", occupant.getNickname());
        // Whoever leaves, the JVM exits with status 0.
        System.exit(0);
      } catch (XMLException e) {
        log.error("Failed to leave room", e);
      }
    });
  }

  public void disconnect() {
    client.disconnect();
  }

}
