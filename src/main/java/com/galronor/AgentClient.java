/*
 * Connects one XMPP agent account and reacts to server events on its behalf. It accepts every
 * offer it receives and joins the offered room under a prefixed nickname. It echoes other
 * participants' room messages back in upper case. It reports a left chat to the roster whenever an
 * occupant leaves. The constructor registers all handlers before connecting, and each handler
 * keeps the same XmppClient and JIDs the outer object was built with. Callers change presence,
 * leave a chat or disconnect through thin wrappers over that client.
 */
package com.galronor;

import com.mimetro.touch.agent.xmpp.modules.Offer;
import com.mimetro.touch.agent.xmpp.modules.OfferModule;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.OfferStatus;
import com.google.common.base.Strings;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

public class AgentClient {

  private static final Logger log = LoggerFactory.getLogger(AgentClient.class);

  private static final String RESOURCE = "console_agent";
  /**
   * Nickname prefix for rooms; the message handler also skips any sender whose nickname starts
   * with it, so this agent's own replies are not answered again.
   */
  private static final String AGENT_PREFFIX = "agent-";

  /**
   * Passed to XmppClient as its reconnect interval, in whatever unit that client expects.
   */
  private static final int RECONNECT_INTERVAL = 30000;

  private XmppClient client;

  private BareJID rosterJid;

  private BareJID agentJid;

  public AgentClient(String xmppHost, int port, String xmppDomain, BareJID agentJid, String password, BareJID rosterJid) {
    // The agent's bare JID, as a string, serves as the login user together with the fixed
    // resource.
    this.client = new XmppClient(xmppHost, port, xmppDomain, agentJid.toString(), RESOURCE, password, RECONNECT_INTERVAL, null);
    this.rosterJid = rosterJid;
    this.agentJid = agentJid;

    // The fields must be set before this call, because each handler copies client, rosterJid and
    // agentJid when it is built. Handlers are added before connect so events that arrive right
    // after login reach them.
    setupHandlers();
    client.connect();
  }

  private void setupHandlers() {
    client.addAgentOfferReceivedHandler(new AgentOfferReceivedHandler(client, rosterJid, agentJid));
    client.addMucYouJoinedHandler(new AgentJoinedRoomHandler());
    client.addOccupantLeftTheRoomHandler(new OccupantLeftRoomHandler(client, rosterJid));
    client.addMucMessageReceivedHandler(new MucMessageReceivedHandlerImpl(client, agentJid));
  }

  public void changePresence(Presence.Show presence, Integer maxChats) {
    client.changeAgentPresence(rosterJid, presence, maxChats);
  }

  /**
   * Returns the count the client reports after leaving a chat on the roster; the occupant-left
   * handler logs this same value as the agent's current chats.
   */
  public int leaveChat() {
    return client.agentLeaveChat(rosterJid);
  }

  public BareJID getAgentJid() {
    return agentJid;
  }

  private static class AgentOfferReceivedHandler implements OfferModule.OfferReceivedEventHandler {

    private XmppClient client;
    private BareJID rosterJid;
    private BareJID agentJid;

    public AgentOfferReceivedHandler(XmppClient client, BareJID rosterJid, BareJID agentJid) {
      this.client = client;
      this.rosterJid = rosterJid;
      this.agentJid = agentJid;
    }

    @Override
    public void onOfferReceived(SessionObject sessionObject, Offer offer) {
      String offerId = offer.getId();
      log.info("Agent {} received offer with id {}", agentJid, offerId);
      // The offer is accepted unconditionally. The room is joined only if the server answers
      // ACCEPTED; any other status only gets logged.
      OfferStatus status = client.respondToAgentOffer(rosterJid, OfferAction.ACCEPT, offerId);
      log.info("Server responded with status {}", status);

      if (status == OfferStatus.ACCEPTED) {
        BareJID roomJid = offer.getRoomJid();
        log.info("Joining into the room {}", roomJid);
        // Example: an agent with local part "agent3" joins with the nickname "agent-agent3".
        client.joinRoom(roomJid.getLocalpart(), roomJid.getDomain(), AGENT_PREFFIX + agentJid.getLocalpart());
      }
    }

  }

  private static class AgentJoinedRoomHandler implements MucModule.YouJoinedHandler {
    @Override
    public void onYouJoined(SessionObject sessionObject, Room room, String asNickname) {
      log.info("Joined into room {}", room.getRoomJid());
    }
  }

  private static class OccupantLeftRoomHandler implements MucModule.OccupantLeavedHandler {

    private XmppClient client;
    private BareJID rosterJid;

    public OccupantLeftRoomHandler(XmppClient client, BareJID rosterJid) {
      this.client = client;
      this.rosterJid = rosterJid;
    }

    @Override
    public void onOccupantLeaved(SessionObject sessionObject, Room room, Occupant occupant) {
      log.info("Client left the room.");
      // Runs for any occupant leaving any joined room, and each call reports one left chat to the
      // roster.
      int chatsCount = client.agentLeaveChat(rosterJid);
      log.info("Current agent chats {}", chatsCount );

    }
  }

  private static class MucMessageReceivedHandlerImpl implements MucModule.MucMessageReceivedHandler {

    private XmppClient client;
    private BareJID agentJid;

    public MucMessageReceivedHandlerImpl(XmppClient client, BareJID agentJid) {
      this.client = client;
      this.agentJid = agentJid;
    }

    @Override
    public void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp) {
      try {
        if (!nickname.startsWith(AGENT_PREFFIX)) {
          String msg = message.getBody();
          // Null or empty bodies get no reply. Example: the body "hi" is sent back as "HI from "
          // followed by this agent's JID.
          if (!Strings.isNullOrEmpty(msg)) {
            client.sendRoomMessage(room.getRoomJid(), msg.toUpperCase() + " from " + agentJid);
          }
        }
      } catch (XMLException e) {
        log.error("Agent failed to process message", e);
      }
    }

  }

  public void disconnect() {
    client.disconnect();
  }

}
