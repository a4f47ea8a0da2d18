/*
 * Receives result IQs that report an offer's status and forwards the agent JID and status text
 * they carry through an OfferStatusReceivedEvent. process extracts both values and fires the
 * event. The event keeps them in final fields and hands them unchanged to each registered
 * OfferStatusReceivedEventHandler on dispatch.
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
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;

public class OfferStatusModule extends AbstractStanzaModule<IQ> {
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Unlike the other two offer modules, this one matches type result rather than set. The offer
	 * element is matched by name alone, without the agent-manager namespace.
	 */
	private final static Criteria CRIT = ElementCriteria.name("iq", new String[] { "type" }, new String[] { "result" })
			.add(ElementCriteria.name("offer")).add(ElementCriteria.name("status"));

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
		// This lookup does use the agent-manager namespace. Both agentJid and status are passed on
		// as read, without validation.
		Element offerElement = stanza.getWrappedElement().getChildrenNS("offer", "mimetro:touch:agent-manager");
		String agentJid = offerElement.getAttribute("agentJid");
		String status = offerElement.getFirstChild("status").getValue();

		log.debug("Received offer status from {} with status {}", agentJid, status);
		OfferStatusReceivedEventHandler.OfferStatusReceivedEvent event = new OfferStatusReceivedEventHandler.OfferStatusReceivedEvent(
				context.getSessionObject(), agentJid, status);
		fireEvent(event);
	}

	public interface OfferStatusReceivedEventHandler extends EventHandler {
		void onOfferStatusReceived(SessionObject sessionObject, String agentJid, String status);

		public class OfferStatusReceivedEvent extends JaxmppEvent<OfferStatusReceivedEventHandler> {
			private final String agentJid;
			private final String status;

			public OfferStatusReceivedEvent(SessionObject sessionObject, String agentJid, String status) {
				super(sessionObject);
				this.agentJid = agentJid;
				this.status = status;
			}

			@Override
			protected void dispatch(OfferStatusReceivedEventHandler handler) throws Exception {
				handler.onOfferStatusReceived(sessionObject, agentJid, status);
			}

		}
	}
}
