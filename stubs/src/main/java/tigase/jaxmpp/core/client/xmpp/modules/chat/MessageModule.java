// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.JaxmppEvent;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/** One-to-one messages: every incoming message that is neither groupchat nor a room invitation. */
public class MessageModule extends AbstractStanzaModule<Message> {

	private static final String MUC_USER_XMLNS = "http://jabber.org/protocol/muc#user";

	private final Criteria criteria = new Criteria() {
		@Override
		public Criteria add(Criteria criteria) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean match(Element element) throws XMLException {
			return "message".equals(element.getName()) && !"groupchat".equals(element.getAttribute("type"))
				&& !"error".equals(element.getAttribute("type")) && element.getChildrenNS("x", MUC_USER_XMLNS) == null;
		}
	};

	@Override
	public Criteria getCriteria() {
		return criteria;
	}

	@Override
	public String[] getFeatures() {
		return null;
	}

	@Override
	public void process(Message message) throws JaxmppException {
		// Each incoming message gets a fresh Chat built only from its sender here, whereas
		// jaxmpp's MessageModule keeps conversations in a chat manager, so later messages from the
		// same contact reuse one Chat and the manager fires chat-created and chat-closed events.
		fireEvent(new MessageReceivedHandler.MessageReceivedEvent(context.getSessionObject(), new Chat(message.getFrom()), message));
	}

	public void sendMessage(Message message) throws JaxmppException {
		write(message);
	}

	public interface MessageReceivedHandler extends EventHandler {

		void onMessageReceived(SessionObject sessionObject, Chat chat, Message message);

		class MessageReceivedEvent extends JaxmppEvent<MessageReceivedHandler> {

			private final Chat chat;
			private final Message message;

			public MessageReceivedEvent(SessionObject sessionObject, Chat chat, Message message) {
				super(sessionObject);
				this.chat = chat;
				this.message = message;
			}

			@Override
			protected void dispatch(MessageReceivedHandler handler) {
				handler.onMessageReceived(sessionObject, chat, message);
			}
		}
	}
}
