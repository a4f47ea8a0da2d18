/*
 * Handles agent-manager offer requests that arrive as IQ set stanzas: the criteria select them,
 * process acknowledges each with an empty result IQ, then copies the offer's fields into an Offer
 * and fires an AgentOfferReceivedEvent. Listeners implement AgentOfferReceivedEventHandler, whose
 * event passes them the session object and the parsed Offer. The acknowledgement is written before
 * any field is parsed, so a malformed offer is still acknowledged before an exception stops
 * processing.
 */
package com.galronor.modules;

import com.mimetro.touch.model.Offer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class AgentOfferModule extends AbstractStanzaModule<IQ> {

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Each added criterion matches one level below the previous one, so only a set IQ holding an
     * offer in the agent-manager namespace that itself has a timeout child reaches process.
     */
    private final static Criteria CRIT = ElementCriteria.name("iq", new String[]{"type"}, new String[]{"set"})
            .add(ElementCriteria.name("offer", "mimetro:touch:agent-manager"))
            .add(ElementCriteria.name("timeout"));

    @Override
    public void process(IQ stanza) throws JaxmppException {
        Element offerElement = stanza.getWrappedElement().getChildrenNS("offer", "mimetro:touch:agent-manager");
        String offerId = offerElement.getAttribute("id");
        log.debug("Received offer with id {}", offerId);

        log.debug("Writing response stanza");
        IQ responseStanza = createResponseStanza(stanza);
        write(responseStanza);

        Offer offer = new Offer();
        offer.setId(offerId);
        // The timeout text must be a decimal number, or Long.parseLong throws
        // NumberFormatException; for example "30" is stored as 30 seconds.
        offer.setClientOfferTimeoutSec(Long.parseLong(offerElement.getFirstChild("timeout").getValue()));
        offer.setRosterJid(stanza.getFrom().getBareJid().toString());
        // Room, client-id and session-id are read without a null check and must be present; only
        // department below is optional and stays unset when it is absent.
        offer.setRoomJid(offerElement.getFirstChild("room").getValue());
        offer.setClientId(offerElement.getFirstChild("client-id").getValue());
        offer.setSessionId(offerElement.getFirstChild("session-id").getValue());

        Element offerDepartment = offerElement.getFirstChild("department");
        if (offerDepartment != null) {
            offer.setDepartment(offerDepartment.getValue());
        }

        AgentOfferReceivedEventHandler.AgentOfferReceivedEvent event = new AgentOfferReceivedEventHandler.AgentOfferReceivedEvent(context.getSessionObject(), offer);
        fireEvent(event);
    }

    private IQ createResponseStanza(IQ offerStanza) throws JaxmppException {
        IQ iq = IQ.create();
        // Reverse to/from
        iq.setFrom(offerStanza.getTo());
        iq.setTo(offerStanza.getFrom());
        // Reusing the request id lets the sender match this result to its set request.
        iq.setId(offerStanza.getId());
        iq.setType(StanzaType.result);
        return iq;
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return null;
    }

    //////////// EVENTS //////////////
    public interface AgentOfferReceivedEventHandler extends EventHandler {

        void onOfferReceived(SessionObject sessionObject, Offer offer);

        class AgentOfferReceivedEvent extends JaxmppEvent<AgentOfferReceivedEventHandler> {

            private Offer offer;

            public AgentOfferReceivedEvent(SessionObject sessionObject, Offer offer) {
                super(sessionObject);
                this.offer = offer;
            }

            @Override
            protected void dispatch(AgentOfferReceivedEventHandler handler) throws Exception {
                handler.onOfferReceived(sessionObject, offer);
            }

            public Offer getOffer() {
                return offer;
            }

            public void setOffer(Offer offer) {
                this.offer = offer;
            }
        }
    }
}
