package tigase.jaxmpp.j2se;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.criteria.Criteria;
import tigase.jaxmpp.core.client.criteria.ElementCriteria;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.registration.InBandRegistrationModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** The jaxmpp replacement against the ejabberd on 127.0.0.1:5222 (domain chat.example). */
public class JaxmppTest {

	private static final String DOMAIN = "chat.example";

	private final List<Jaxmpp> clients = new ArrayList<>();

	@After
	public void disconnect() throws JaxmppException {
		System.clearProperty("jaxmpp.iq.timeout.ms");
		for (Jaxmpp client : clients) {
			client.disconnect();
		}
	}

	private Jaxmpp client(String user, String password, boolean login) throws JaxmppException {
		final Jaxmpp client = new Jaxmpp();
		client.setExecutor(Executors.newCachedThreadPool());
		final ConnectionConfiguration conf = client.getConnectionConfiguration();
		if (user != null) {
			conf.setUserJID(user + "@" + DOMAIN);
			conf.setUserPassword(password);
			conf.setResource("test");
		}
		conf.setDomain(DOMAIN);
		conf.setServer("127.0.0.1");
		conf.setPort(5222);
		client.getModulesManager().register(new MucModule());
		clients.add(client);
		if (login) {
			client.login();
		}
		return client;
	}

	/** Records the outcome of an IQ as "success:<id>", "error:<condition>" or "timeout". */
	private static AsyncCallback recorder(BlockingQueue<String> outcomes) {
		return new AsyncCallback() {
			@Override
			public void onSuccess(Stanza response) throws JaxmppException {
				outcomes.add("success:" + response.getId());
			}

			@Override
			public void onError(Stanza response, XMPPException.ErrorCondition error) {
				outcomes.add("error:" + error);
			}

			@Override
			public void onTimeout() {
				outcomes.add("timeout");
			}
		};
	}

	private static IQ query(JID to, String name, String xmlns) throws JaxmppException {
		final IQ iq = IQ.create();
		iq.setType(StanzaType.get);
		iq.setTo(to);
		final Element query = ElementFactory.create(name);
		query.setXMLNS(xmlns);
		iq.addChild(query);
		return iq;
	}

	@Test
	public void anonymousLoginBindsJidAndIqReplyIsMatchedById() throws Exception {
		final Jaxmpp client = client(null, null, true);
		assertEquals(Connector.State.connected, client.getConnector().getState());
		final JID bound = client.getSessionObject().getProperty("BINDED_RESOURCE_JID");
		assertEquals(DOMAIN, bound.getDomain());
		assertEquals(null, client.getSessionObject().getUserBareJid());

		final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
		final IQ iq = query(JID.jidInstance(DOMAIN), "query", "http://jabber.org/protocol/disco#info");
		iq.setId("disco-1");
		client.send(iq, recorder(outcomes));
		assertEquals("success:disco-1", outcomes.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void criteriaRouteIqToModuleAndUnansweredIqTimesOut() throws Exception {
		System.setProperty("jaxmpp.iq.timeout.ms", "1500");
		final Jaxmpp asker = client(null, null, true);
		final Jaxmpp answerer = client(null, null, true);
		final BlockingQueue<String> routed = new LinkedBlockingQueue<>();
		answerer.getModulesManager().register(new AbstractStanzaModule<IQ>() {
			@Override
			public Criteria getCriteria() {
				return ElementCriteria.name("iq", new String[] { "type" }, new String[] { "get" })
					.add(ElementCriteria.name("probe", "urn:test:probe"));
			}

			@Override
			public String[] getFeatures() {
				return null;
			}

			@Override
			public void process(IQ stanza) throws JaxmppException {
				routed.add(stanza.getId());
			}
		});
		final JID answererJid = answerer.getSessionObject().getProperty("BINDED_RESOURCE_JID");

		// Matched by the module, which does not answer: the asker's callback times out.
		final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
		final IQ probe = query(answererJid, "probe", "urn:test:probe");
		asker.send(probe, recorder(outcomes));
		assertEquals(probe.getId(), routed.poll(5, TimeUnit.SECONDS));
		assertEquals("timeout", outcomes.poll(5, TimeUnit.SECONDS));

		// Another namespace matches no module: the connection answers feature-not-implemented.
		asker.send(query(answererJid, "probe", "urn:test:other"), recorder(outcomes));
		assertEquals("error:feature_not_implemented", outcomes.poll(5, TimeUnit.SECONDS));
		assertTrue(routed.isEmpty());
	}

	@Test
	public void mucJoinOccupantAndMessageEvents() throws Exception {
		final Jaxmpp bot = client(null, null, true);
		final Jaxmpp guest = client(null, null, true);
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();
		bot.getEventBus().addHandler(MucModule.YouJoinedHandler.YouJoinedEvent.class,
			(MucModule.YouJoinedHandler) (session, room, nick) -> events.add("joined:" + room.getRoomJid() + ":" + nick));
		bot.getEventBus().addHandler(MucModule.OccupantComesHandler.OccupantComesEvent.class,
			(MucModule.OccupantComesHandler) (session, room, occupant, nick) -> events.add("comes:" + nick));
		bot.getEventBus().addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class,
			(MucModule.MucMessageReceivedHandler) (session, message, room, nick, date) -> {
				try {
					// a new room first sends its (empty) subject, without a body
					if (message.getBody() != null) {
						events.add("message:" + nick + ":" + message.getBody() + ":" + (date instanceof Date));
					}
				} catch (JaxmppException e) {
					events.add("failed");
				}
			});

		final String roomName = "jaxmpptest" + System.nanoTime();
		final BareJID roomJid = BareJID.bareJIDInstance(roomName, "muc." + DOMAIN);
		bot.getModule(MucModule.class).join(roomName, "muc." + DOMAIN, "tbot-1");
		assertEquals("joined:" + roomJid + ":tbot-1", events.poll(5, TimeUnit.SECONDS));

		guest.getModule(MucModule.class).join(roomName, "muc." + DOMAIN, "client");
		assertEquals("comes:client", events.poll(5, TimeUnit.SECONDS));

		final Message message = Message.create();
		message.setBody("hello room");
		guest.getModule(MucModule.class).getRoom(roomJid).sendMessage(message);
		assertEquals("message:client:hello room:true", events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void registeredAccountLogsInWithPassword() throws Exception {
		final String user = "jaxmpptest" + System.nanoTime();
		final Jaxmpp registrar = client(null, null, false);
		registrar.getProperties().setUserProperty("IN_BAND_REGISTRATION_MODE_KEY", Boolean.TRUE);
		registrar.getModulesManager().register(new InBandRegistrationModule());
		final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
		registrar.getEventBus().addHandler(
			InBandRegistrationModule.ReceivedRequestedFieldsHandler.ReceivedRequestedFieldsEvent.class,
			(InBandRegistrationModule.ReceivedRequestedFieldsHandler) (session, form) -> {
				try {
					registrar.getModule(InBandRegistrationModule.class).register(user, "secret-1", null, recorder(outcomes));
				} catch (JaxmppException e) {
					outcomes.add("failed");
				}
			});
		registrar.login();
		assertTrue(outcomes.poll(5, TimeUnit.SECONDS).startsWith("success:"));

		final Jaxmpp account = client(user, "secret-1", true);
		assertEquals("test", account.getSessionObject().getProperty("resource"));
		assertEquals(DOMAIN, account.getSessionObject().getProperty("domainName"));
		final JID bound = account.getSessionObject().getProperty("BINDED_RESOURCE_JID");
		assertEquals(BareJID.bareJIDInstance(user, DOMAIN), bound.getBareJid());

		account.getModulesManager().register(new InBandRegistrationModule()).removeAccount(recorder(outcomes));
		assertNotNull(outcomes.poll(5, TimeUnit.SECONDS));
	}
}
