/*
 * Drives AgentOfferModule without a server. A hand-made Context records each stanza the module
 * sends and hands it a real EventBus, on which a handler collects each Offer the module fires. One
 * offer iq of type set is built and processed. The test then checks that the first sent stanza is
 * a result iq with the same id, addressed back to the sender, and checks the fields of the read
 * Offer. It ends by checking how Offer equality treats ids.
 */
package com.galronor.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mimetro.touch.model.Offer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * The offer iq the agent manager sends: read into an Offer and acknowledged to its sender.
 */
public class AgentOfferModuleTest {

    @Test
    public void offerIsAcknowledgedAndRead() throws Exception {
        EventBus eventBus = new EventBus();
        List<Stanza> written = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
        // The cast gives the lambda its target handler interface.
        eventBus.addHandler(AgentOfferModule.AgentOfferReceivedEventHandler.AgentOfferReceivedEvent.class,
                (AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) -> offers.add(offer));
        AgentOfferModule module = new AgentOfferModule();
        module.setContext(new Context() {
            public SessionObject getSessionObject() { return null; }
            public EventBus getEventBus() { return eventBus; }
            // Both send overloads record the stanza, so the acknowledgement is captured whichever
            // one the module uses.
            public void send(Stanza stanza) { written.add(stanza); }
            public void send(Stanza stanza, AsyncCallback callback) { written.add(stanza); }
        });

        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setId("iq-1");
        // The asserts below expect the sender's bare JID as the offer's roster JID and its full
        // JID as the acknowledgement's target.
        iq.setFrom(JID.jidInstance("itsupport@department.chat.example/manager"));
        iq.setTo(JID.jidInstance("agent@chat.example/console"));
        Element offer = ElementFactory.create("offer");
        offer.setXMLNS("mimetro:touch:agent-manager");
        offer.setAttribute("id", "offer-1");
        // Values travel as element text; "30" must come back as the integer 30 from
        // getClientOfferTimeoutSec.
        offer.addChild(child("timeout", "30"));
        offer.addChild(child("room", "room1@muc.chat.example"));
        offer.addChild(child("client-id", "c1"));
        offer.addChild(child("session-id", "s1"));
        iq.addChild(offer);

        // Both lists are read right after process, so the test relies on the acknowledgement being
        // sent and the event fired before process returns.
        module.process(iq);

        Stanza ack = written.get(0);
        assertEquals("iq-1", ack.getId());
        assertEquals(StanzaType.result, ack.getType());
        assertEquals(JID.jidInstance("itsupport@department.chat.example/manager"), ack.getTo());
        Offer read = offers.get(0);
        assertEquals("offer-1", read.getId());
        assertEquals(30, read.getClientOfferTimeoutSec());
        // The resource "manager" is dropped; only the bare JID is kept as the roster.
        assertEquals(BareJID.bareJIDInstance("itsupport@department.chat.example").toString(), read.getRosterJid());
        assertEquals("room1@muc.chat.example", read.getRoomJid());
        // No department child was sent, so the department stays null.
        assertNull(read.getDepartment());
        // An offer is found in a set by its id alone, as equals compares it.
        Offer key = new Offer();
        key.setId("offer-1");
        key.setRosterJid("other@department.chat.example");
        // The key differs in roster JID, so a HashSet match needs both hashCode and equals to
        // ignore that field.
        assertTrue(new HashSet<>(offers).contains(key));
    }

    /**
     * Builds a child element with text content, the form each offer field takes in the iq.
     */
    private static Element child(String name, String value) throws Exception {
        Element element = ElementFactory.create(name);
        element.setValue(value);
        return element;
    }
}
