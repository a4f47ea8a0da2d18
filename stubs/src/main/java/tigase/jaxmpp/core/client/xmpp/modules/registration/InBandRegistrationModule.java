// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.registration;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * In-band registration (XEP-0077). In registration mode the connection asks the server for its
 * form once the stream is up, and fires ReceivedRequestedFieldsEvent with the server's answer.
 */
public class InBandRegistrationModule extends AbstractStanzaModule<IQ> {

	public static final String XMLNS = "jabber:iq:register";

	@Override
	public Criteria getCriteria() {
		return null;
	}

	@Override
	public String[] getFeatures() {
		return null;
	}

	@Override
	public void process(IQ stanza) throws JaxmppException {
	}

	public void addReceivedRequestedFieldsHandler(ReceivedRequestedFieldsHandler handler) {
		context.getEventBus().addHandler(ReceivedRequestedFieldsHandler.ReceivedRequestedFieldsEvent.class, handler);
	}

	/** Submits the account; null fields are left out. */
	public void register(String username, String password, String email, AsyncCallback callback) throws JaxmppException {
		final IQ iq = registerIq(StanzaType.set);
		final Element query = iq.getFirstChild("query");
		addField(query, "username", username);
		addField(query, "password", password);
		addField(query, "email", email);
		context.send(iq, callback);
	}

	/** Asks the server to remove the account the connection is logged in with. */
	public void removeAccount(AsyncCallback callback) throws JaxmppException {
		final IQ iq = registerIq(StanzaType.set);
		iq.getFirstChild("query").addChild(ElementFactory.create("remove"));
		context.send(iq, callback);
	}

	private IQ registerIq(StanzaType type) throws XMLException {
		final IQ iq = IQ.create();
		iq.setType(type);
		final String domain = context.getSessionObject().getProperty("domainName");
		if (domain != null) {
			iq.setTo(JID.jidInstance(domain));
		}
		final Element query = ElementFactory.create("query");
		query.setXMLNS(XMLNS);
		iq.addChild(query);
		return iq;
	}

	private static void addField(Element query, String name, String value) throws XMLException {
		if (value != null) {
			query.addChild(ElementFactory.create(name)).setValue(value);
		}
	}

	public interface ReceivedRequestedFieldsHandler extends EventHandler {

		void onReceivedRequestedFields(SessionObject sessionObject, IQ responseStanza);

		class ReceivedRequestedFieldsEvent extends JaxmppEvent<ReceivedRequestedFieldsHandler> {

			private final IQ responseStanza;

			public ReceivedRequestedFieldsEvent(SessionObject sessionObject, IQ responseStanza) {
				super(sessionObject);
				this.responseStanza = responseStanza;
			}

			@Override
			protected void dispatch(ReceivedRequestedFieldsHandler handler) {
				handler.onReceivedRequestedFields(sessionObject, responseStanza);
			}
		}
	}
}
