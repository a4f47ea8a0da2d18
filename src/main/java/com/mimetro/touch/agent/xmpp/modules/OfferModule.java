/*
 * Accepts an offer IQ from the agent manager, acknowledges it, and publishes its contents as an
 * Offer through an OfferReceivedEvent. process reads the id, timeout, room, client-id and
 * session-id values and an optional department. It then writes an empty result IQ built by
 * createResponseStanza, and only after that fires the event, so the sender is acknowledged before
 * any handler runs.
 */
package com.mimetro.touch.agent.xmpp.modules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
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

public class OfferModule extends AbstractStanzaModule<IQ> {

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Requires an iq of type set with an offer child in the agent-manager namespace, and that
	 * child must contain a timeout element. The room, client-id and session-id children are not
	 * checked here.
	 */
	private final static Criteria CRIT = ElementCriteria.name("iq", new String[] { "type" }, new String[] { "set" }).add(
			ElementCriteria.name("offer", "mimetro:touch:agent-manager")).add(ElementCriteria.name("timeout"));

	@Override
	public void process(IQ stanza) throws JaxmppException {
		Element offerElement = stanza.getWrappedElement().getChildrenNS("offer", "mimetro:touch:agent-manager");
		String offerId = offerElement.getAttribute("id");
		log.debug("Received offer with id {}", offerId);

		// Parsing happens before the acknowledgement is written. A non-numeric timeout, or a
		// missing room, client-id or session-id element, throws here, and no result IQ is sent.
		// For example, a timeout text of "30000" becomes 30000L.
		long offerTimeout = Long.parseLong(offerElement.getFirstChild("timeout").getValue());
		BareJID roomJid = BareJID.bareJIDInstance(offerElement.getFirstChild("room").getValue());
		String clientId = offerElement.getFirstChild("client-id").getValue();
		String sessionId = offerElement.getFirstChild("session-id").getValue();
		// Department is the only optional field; when it is absent, the Offer gets null for it.
		Element offerDepartment = offerElement.getFirstChild("department");

		log.debug("Writing response stanza");
		IQ responseStanza = createResponseStanza(stanza);
		write(responseStanza);

		// The offering party comes from the IQ's from address, reduced to its bare JID.
		Offer offer = new Offer(offerId, offerTimeout, stanza.getFrom().getBareJid(), roomJid,
				offerDepartment == null ? null : offerDepartment.getValue(), clientId, sessionId);
		OfferReceivedEventHandler.OfferReceivedEvent event = new OfferReceivedEventHandler.OfferReceivedEvent(
				context.getSessionObject(), offer);
		fireEvent(event);
	}

	/**
	 * Swaps from and to and keeps the id, so the sender can match this result to its set request.
	 * The result carries no payload.
	 */
	private IQ createResponseStanza(IQ offerStanza) throws JaxmppException {
		IQ iq = IQ.create();
		iq.setFrom(offerStanza.getTo());
		iq.setTo(offerStanza.getFrom());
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

	public interface OfferReceivedEventHandler extends EventHandler {

		void onOfferReceived(SessionObject sessionObject, Offer offer);

		public class OfferReceivedEvent extends JaxmppEvent<OfferReceivedEventHandler> {

			public OfferReceivedEvent(SessionObject sessionObject, Offer offer) {
				super(sessionObject);
				this.offer = offer;
			}

			private Offer offer;

			@Override
			protected void dispatch(OfferReceivedEventHandler handler) throws Exception {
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
