package com.mimetro.touch.tbot.xmpp;

import static org.junit.Assert.assertEquals;

import com.galronor.modules.AgentOfferModule;
import com.mimetro.touch.agent.xmpp.modules.Offer;
import com.mimetro.touch.agent.xmpp.modules.OfferModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tigase.jaxmpp.core.client.BareJID;

/**
 * The older handler form gets the offers XmppClient's offer module reads, as agent.xmpp.modules.Offer.
 */
public class XmppClientOfferHandlerTest {

    @Test
    public void olderOfferHandlerGetsTheRoomAsBareJid() {
        XmppClient client = new XmppClient("127.0.0.1", 5222, "chat.example", 30000);
        List<Offer> received = new ArrayList<>();
        client.addAgentOfferReceivedHandler((OfferModule.OfferReceivedEventHandler) (sessionObject, offer) -> received.add(offer));

        com.mimetro.touch.model.Offer offer = new com.mimetro.touch.model.Offer();
        offer.setId("offer-1");
        offer.setRosterJid("itsupport@department.chat.example");
        offer.setRoomJid("room1@muc.chat.example");
        client.getEventBus().fire(new AgentOfferModule.AgentOfferReceivedEventHandler.AgentOfferReceivedEvent(null, offer));

        assertEquals(1, received.size());
        assertEquals("offer-1", received.get(0).getId());
        assertEquals(BareJID.bareJIDInstance("room1@muc.chat.example"), received.get(0).getRoomJid());
    }
}
