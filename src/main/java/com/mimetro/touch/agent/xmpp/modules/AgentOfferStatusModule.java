/*
 * Turns incoming IQ set stanzas that carry an offer element in the mimetro:touch:agent-manager
 * namespace, with a status child, into events on the client's event bus. The criteria route
 * matching stanzas here. process reads the offer's id, its agent-jid attribute and the status
 * text, then fires an AgentOfferStatusReceivedEvent. Through dispatch, each registered
 * AgentOfferStatusReceivedEventHandler then receives those values with the session object. The
 * module keeps no state between stanzas.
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

public class AgentOfferStatusModule extends AbstractStanzaModule<IQ> {
  private final Logger log = LoggerFactory.getLogger(this.getClass());
  /**
   * Each add nests the next criterion under the previous element: iq with type set, then the
   * namespaced offer, then a status element inside the offer.
   */
  private static final Criteria CRIT = ElementCriteria.name("iq", new String[] { "type" }, new String[] { "set" })
    .add(ElementCriteria.name("offer", "mimetro:touch:agent-manager"))
    .add(ElementCriteria.name("status"));

  public Criteria getCriteria() {
    return CRIT;
  }

  public String[] getFeatures() {
    return null;
  }

  public void process(IQ stanza) throws JaxmppException {
    Element offerElement = stanza.getWrappedElement().getChildrenNS("offer", "mimetro:touch:agent-manager");
    String offerId = offerElement.getAttribute("id");
    String agentJid = offerElement.getAttribute("agent-jid");
    // CRIT only lets through offers that contain a status element, so this lookup finds one for
    // stanzas routed to this module.
    String status = offerElement.getFirstChild("status").getValue();
    this.log.debug("Received offer(id={}) status from {} with status {}", new Object[] { offerId, agentJid, status });

    AgentOfferStatusReceivedEventHandler.AgentOfferStatusReceivedEvent event = new AgentOfferStatusReceivedEventHandler.AgentOfferStatusReceivedEvent(
        this.context.getSessionObject(), offerId, agentJid, status);
    fireEvent(event);
  }

  public static abstract interface AgentOfferStatusReceivedEventHandler extends EventHandler {
    public abstract void onOfferStatusReceived(SessionObject sessionObject, String offerId, String agentJid,
        String status);

    public static class AgentOfferStatusReceivedEvent extends JaxmppEvent<AgentOfferStatusReceivedEventHandler> {
      private final String agentJid;
      private final String status;
      private final String offerId;

      public AgentOfferStatusReceivedEvent(SessionObject sessionObject, String offerId, String agentJid, String status) {
        super(sessionObject);
        this.agentJid = agentJid;
        this.status = status;
        this.offerId = offerId;
      }

      /**
       * The event bus calls this for each registered handler, passing the values captured when the
       * event was built.
       */
      protected void dispatch(AgentOfferStatusReceivedEventHandler handler) throws Exception {
        handler.onOfferStatusReceived(this.sessionObject, this.offerId, this.agentJid, this.status);
      }
    }
  }
}
