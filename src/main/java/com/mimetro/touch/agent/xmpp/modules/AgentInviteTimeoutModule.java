/*
 * Turns an agent-manager "offer-timedout" set IQ into an InvitationOfferTimedOutEvent that carries
 * the offer id. The event bus then dispatches it to each registered InvitationOfferTimedOutHandler
 * through dispatch.
 */
package com.mimetro.touch.agent.xmpp.modules;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;

public class AgentInviteTimeoutModule extends AbstractStanzaModule<IQ> {
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Matches an iq of type set with an offer-timedout child in the mimetro:touch:agent-manager
	 * namespace. Because of this, process can rely on that child being present.
	 */
	private final static Criteria CRIT = ElementCriteria.name("iq", new String[] { "type" }, new String[] { "set" }).add(
			ElementCriteria.name("offer-timedout", "mimetro:touch:agent-manager"));

	@Override
	public Criteria getCriteria() {
		return CRIT;
	}

	@Override
	public String[] getFeatures() {
		// This module advertises no service-discovery features.
		return null;
	}

	@Override
	public void process(IQ stanza) throws JaxmppException {
		log.info("Offer timeout received");
		// The id attribute is passed to the handlers as read, without any validation.
		String offerId = stanza.getFirstChild("offer-timedout").getAttribute("id");
		fireEvent(new InvitationOfferTimedOutHandler.InvitationOfferTimedOutEvent(context.getSessionObject(), offerId));
	}

	public interface InvitationOfferTimedOutHandler extends EventHandler {
		void onInvitationTimedOut(SessionObject sessionObject, String offerId);

		class InvitationOfferTimedOutEvent extends JaxmppEvent<InvitationOfferTimedOutHandler> {
			private String offerId;

			public InvitationOfferTimedOutEvent(SessionObject sessionObject, String offerId) {
				super(sessionObject);
				this.offerId = offerId;
			}

			@Override
			protected void dispatch(InvitationOfferTimedOutHandler handler) throws Exception {
				handler.onInvitationTimedOut(sessionObject, offerId);
			}

		}

	}
}
