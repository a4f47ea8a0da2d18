/*
 * Turns IQ set stanzas holding an offer-timedout element in the mimetro:touch:agent-manager
 * namespace into AgentOfferTimedOutEvent events. The criteria route the stanza here, and process
 * takes the element's id attribute and fires the event with the session object. dispatch then
 * hands the session and offer id to each registered AgentOfferTimedOutReceivedEventHandler.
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

public class AgentOfferTimedoutModule extends AbstractStanzaModule<IQ> {
  private final Logger log = LoggerFactory.getLogger(this.getClass());
  private static final Criteria CRIT = ElementCriteria.name("iq", new String[] { "type" }, new String[] { "set" })
    .add(ElementCriteria.name("offer-timedout", "mimetro:touch:agent-manager"));

  public Criteria getCriteria() {
    return CRIT;
  }

  public String[] getFeatures() {
    return null;
  }

  public void process(IQ stanza) throws JaxmppException {
    this.log.info("Offer timeout received");
    // The lookup goes by element name only, because CRIT has already required the namespaced
    // offer-timedout child before the stanza reaches this method.
    String offerId = stanza.getFirstChild("offer-timedout").getAttribute("id");
    fireEvent(new AgentOfferTimedOutReceivedEventHandler.AgentOfferTimedOutEvent(
        this.context.getSessionObject(), offerId));
  }

  public static abstract interface AgentOfferTimedOutReceivedEventHandler extends EventHandler {
    public abstract void onOfferTimedOutReceived(SessionObject sessionObject, String offerId);

    public static class AgentOfferTimedOutEvent extends JaxmppEvent<AgentOfferTimedOutReceivedEventHandler> {
      private String offerId;

      public AgentOfferTimedOutEvent(SessionObject sessionObject, String offerId) {
        super(sessionObject);
        this.offerId = offerId;
      }

      /**
       * The event bus calls this for each registered handler, forwarding the stored session and
       * offer id.
       */
      protected void dispatch(AgentOfferTimedOutReceivedEventHandler handler) throws Exception {
        handler.onOfferTimedOutReceived(this.sessionObject, this.offerId);
      }
    }
  }
}
