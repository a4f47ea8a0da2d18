// Stands in for the jaxmpp library (tigase.jaxmpp, 3.1 API), which no registry serves; written from the project's callers.
package tigase.jaxmpp.j2se;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.ElementFactory;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import tigase.jaxmpp.core.client.xmpp.modules.registration.InBandRegistrationModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** The TCP connection of a Jaxmpp: its reader thread parses the stream and drives the login. */
class SocketConnector implements Connector {

	private static final Logger LOG = Logger.getLogger(SocketConnector.class.getName());

	static final String BINDED_RESOURCE_JID = "BINDED_RESOURCE_JID";
	static final String IN_BAND_REGISTRATION_MODE_KEY = "IN_BAND_REGISTRATION_MODE_KEY";

	private static final String SASL_XMLNS = "urn:ietf:params:xml:ns:xmpp-sasl";
	private static final String BIND_XMLNS = "urn:ietf:params:xml:ns:xmpp-bind";
	private static final String SESSION_XMLNS = "urn:ietf:params:xml:ns:xmpp-session";
	private static final String STANZAS_XMLNS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	private static final String TLS_XMLNS = "urn:ietf:params:xml:ns:xmpp-tls";

	private static final int DEFAULT_PORT = 5222;
	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final long LOGIN_TIMEOUT_MS = 30000;
	private static final long CLOSE_GRACE_MS = 2000;
	/** How long an IQ waits for its reply unless the system property jaxmpp.iq.timeout.ms says otherwise. */
	private static final long IQ_TIMEOUT_MS = 30000L;

	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		final Thread t = new Thread(r, "jaxmpp-iq-timeouts");
		t.setDaemon(true);
		return t;
	});
	private static final AtomicLong IDS = new AtomicLong();

	private final Jaxmpp jaxmpp;
	private final J2SESessionObject session;
	private final Object writeLock = new Object();
	private final Map<String, Pending> pending = new ConcurrentHashMap<>();
	private final SerialQueue events = new SerialQueue();

	private volatile State state = State.disconnected;
	private volatile Socket socket;
	private volatile OutputStream out;
	private volatile Thread reader;
	private volatile CountDownLatch loginLatch;
	private volatile JaxmppException loginError;
	private volatile boolean authenticated;
	private volatile boolean restart;

	SocketConnector(Jaxmpp jaxmpp) {
		this.jaxmpp = jaxmpp;
		this.session = jaxmpp.session();
	}

	@Override
	public State getState() {
		return state;
	}

	synchronized void login(boolean sync) throws JaxmppException {
		if (state != State.disconnected) {
			throw new JaxmppException("Cannot log in: connector is " + state);
		}
		session.setProperty(BINDED_RESOURCE_JID, null);
		session.setProperty(ConnectionConfiguration.RESOURCE, null);
		session.setProperty(ConnectionConfiguration.DOMAIN, null);
		final String domain = domain();
		if (domain == null) {
			throw new JaxmppException("No domain configured");
		}
		final String configuredHost = session.getUserProperty(ConnectionConfiguration.SERVER_HOST);
		// When no server host is set, the domain itself is used as the host, with no DNS SRV
		// lookup; the library's socket connector first looks up the domain's XMPP client SRV
		// records and connects to what they name.
		final String host = configuredHost != null ? configuredHost : domain;
		final Integer configuredPort = session.getUserProperty(ConnectionConfiguration.SERVER_PORT);
		final int port = configuredPort != null ? configuredPort : DEFAULT_PORT;

		// State changes in this stub fire nothing on the event bus. The library's connector
		// announces each state change, and its Jaxmpp fires a logged-in event, so callers of this
		// stub see the outcome only through getState or the return of a synchronous login.
		state = State.connecting;
		authenticated = false;
		loginError = null;
		final CountDownLatch latch = new CountDownLatch(1);
		loginLatch = latch;
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			s.setTcpNoDelay(true);
			out = s.getOutputStream();
		} catch (IOException e) {
			closeQuietly(s);
			state = State.disconnected;
			throw new JaxmppException("Cannot connect to " + host + ":" + port, e);
		}
		socket = s;
		final Thread t = new Thread(() -> readLoop(s), "jaxmpp-reader-" + domain);
		t.setDaemon(false);
		reader = t;
		t.start();

		if (!sync) {
			return;
		}
		try {
			if (!latch.await(LOGIN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
				loginError = new JaxmppException("Login timed out");
				closeSocket(s);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			closeSocket(s);
			throw new JaxmppException("Login interrupted", e);
		}
		if (loginError != null) {
			// let the reader finish, so the connector is disconnected when the caller retries
			closeSocket(s);
			try {
				t.join(CLOSE_GRACE_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			throw loginError;
		}
	}

	private String domain() {
		final String domain = session.getUserProperty(ConnectionConfiguration.DOMAIN);
		if (domain != null) {
			return domain;
		}
		final BareJID user = session.getUserBareJid();
		return user == null ? null : user.getDomain();
	}

	void disconnect(boolean sync) throws JaxmppException {
		final Socket s = socket;
		if (s == null) {
			state = State.disconnected;
			return;
		}
		state = State.disconnecting;
		try {
			writeRaw("</stream:stream>");
		} catch (JaxmppException e) {
			// the stream is going anyway
		}
		// The server handles what was sent before and then closes its stream, which ends the
		// reader; the socket is closed in any case after a short grace time.
		TIMER.schedule(() -> closeQuietly(s), CLOSE_GRACE_MS, TimeUnit.MILLISECONDS);
		final Thread t = reader;
		if (sync && t != null && t != Thread.currentThread()) {
			try {
				t.join(CLOSE_GRACE_MS + 1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	void send(Stanza stanza) throws JaxmppException {
		writeRaw(stanza.getAsString());
	}

	void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
		if (callback != null) {
			String id = stanza.getId();
			if (id == null) {
				id = "jx" + IDS.incrementAndGet();
				stanza.setId(id);
			}
			expect(id, callback, false);
		}
		try {
			send(stanza);
		} catch (JaxmppException e) {
			final Pending p = callback == null ? null : pending.remove(stanza.getId());
			if (p != null) {
				p.timeout.cancel(false);
			}
			throw e;
		}
	}

	private void expect(String id, AsyncCallback callback, boolean onReaderThread) {
		final Pending p = new Pending(callback, onReaderThread);
		pending.put(id, p);
		p.timeout = TIMER.schedule(() -> {
			if (pending.remove(id, p)) {
				runCallback(p, () -> callback.onTimeout());
			}
		}, onReaderThread ? LOGIN_TIMEOUT_MS : Long.getLong("jaxmpp.iq.timeout.ms", IQ_TIMEOUT_MS), TimeUnit.MILLISECONDS);
	}

	private void writeRaw(String data) throws JaxmppException {
		final OutputStream o = out;
		if (o == null || socket == null) {
			throw new JaxmppException("Not connected");
		}
		synchronized (writeLock) {
			try {
				o.write(data.getBytes(StandardCharsets.UTF_8));
				o.flush();
			} catch (IOException e) {
				throw new JaxmppException("Cannot write to the stream", e);
			}
		}
	}

	// ---- reading ------------------------------------------------------------------------------

	private void readLoop(Socket s) {
		try {
			final Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
			final XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
			do {
				restart = false;
				writeRaw("<?xml version='1.0'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' to='" + domain() + "' version='1.0'>");
				readStream(factory.createXMLStreamReader(in));
			} while (restart && socket == s);
		} catch (Exception e) {
			if (socket == s && state != State.disconnecting) {
				LOG.log(Level.FINE, "Stream read failed", e);
				loginFailed(new JaxmppException("Connection lost: " + e.getMessage(), e));
			}
		} finally {
			closeQuietly(s);
			if (socket == s) {
				socket = null;
				out = null;
				state = State.disconnected;
				loginFailed(new JaxmppException("Connection closed"));
			}
		}
	}

	/** Reads one stream (until it ends or must restart), handing each top-level element on. */
	private void readStream(XMLStreamReader xr) throws Exception {
		final ArrayDeque<Element> stack = new ArrayDeque<>();
		boolean inStream = false;
		while (xr.hasNext()) {
			switch (xr.next()) {
			case XMLStreamConstants.START_ELEMENT: {
				if (!inStream) {
					inStream = true;
					break;
				}
				final String prefix = xr.getPrefix();
				final Element e = ElementFactory.create(
					prefix == null || prefix.isEmpty() ? xr.getLocalName() : prefix + ":" + xr.getLocalName());
				final String ns = xr.getNamespaceURI();
				final Element parent = stack.peek();
				if (ns != null && !ns.isEmpty() && (parent == null || !ns.equals(parent.getXMLNS()))) {
					e.setXMLNS(ns);
				}
				for (int i = 0; i < xr.getAttributeCount(); i++) {
					final String attPrefix = xr.getAttributePrefix(i);
					final String attName = attPrefix == null || attPrefix.isEmpty()
						? xr.getAttributeLocalName(i) : attPrefix + ":" + xr.getAttributeLocalName(i);
					e.setAttribute(attName, xr.getAttributeValue(i));
				}
				if (parent != null) {
					parent.addChild(e);
				}
				stack.push(e);
				break;
			}
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA: {
				final Element top = stack.peek();
				if (top != null) {
					final String old = top.getValue();
					top.setValue(old == null ? xr.getText() : old + xr.getText());
				}
				break;
			}
			case XMLStreamConstants.END_ELEMENT: {
				if (stack.isEmpty()) {
					// the server closed its stream
					closeSocket(socket);
					return;
				}
				final Element e = stack.pop();
				if (stack.isEmpty()) {
					handle(e);
					if (restart) {
						return;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	private void handle(Element e) throws JaxmppException {
		events.execute(() -> jaxmpp.getEventBus().fire(new StanzaReceivedHandler.StanzaReceivedEvent(session, e)));
		switch (e.getName()) {
		case "stream:features":
			onFeatures(e);
			break;
		case "success":
			authenticated = true;
			restart = true;
			break;
		case "failure": {
			final Element reason = e.getFirstChild();
			loginFailed(new JaxmppException("Authentication failed: " + (reason == null ? "" : reason.getName())));
			closeSocket(socket);
			break;
		}
		case "stream:error": {
			final Element reason = e.getFirstChild();
			loginFailed(new JaxmppException("Stream error: " + (reason == null ? "" : reason.getName())));
			closeSocket(socket);
			break;
		}
		case "iq":
		case "message":
		case "presence":
			onStanza(e);
			break;
		default:
			break;
		}
	}

	private void onFeatures(Element features) throws JaxmppException {
		if (!authenticated) {
			if (Boolean.TRUE.equals(session.getProperty(IN_BAND_REGISTRATION_MODE_KEY))) {
				requestRegistrationForm();
				return;
			}
			// STARTTLS is never negotiated here: a required one fails the login and an offered
			// optional one is ignored, so the stream stays plain text. The library's connector
			// upgrades the socket to TLS when the server offers it.
			final Element tls = features.getChildrenNS("starttls", TLS_XMLNS);
			if (tls != null && tls.getFirstChild("required") != null) {
				fail("The server requires TLS, which this client does not do");
				return;
			}
			final BareJID user = session.getUserBareJid();
			// Only PLAIN, when a user JID is set, or ANONYMOUS, when none is, is ever tried. The
			// library instead picks among more SASL mechanisms, SCRAM among them, according to
			// what the server lists.
			final String mechanism = user == null ? "ANONYMOUS" : "PLAIN";
			if (!offers(features.getChildrenNS("mechanisms", SASL_XMLNS), mechanism)) {
				fail("The server does not offer SASL " + mechanism);
				return;
			}
			final Element auth = ElementFactory.create("auth");
			auth.setXMLNS(SASL_XMLNS);
			auth.setAttribute("mechanism", mechanism);
			if (user != null) {
				final String password = session.getUserProperty(ConnectionConfiguration.PASSWORD);
				auth.setValue(Base64.getEncoder().encodeToString(("\0" + user.getLocalpart() + "\0"
					+ (password == null ? "" : password)).getBytes(StandardCharsets.UTF_8)));
			}
			writeRaw(auth.getAsString());
			return;
		}
		if (features.getChildrenNS("bind", BIND_XMLNS) == null) {
			loginDone();
			return;
		}
		final boolean sessionOffered = features.getChildrenNS("session", SESSION_XMLNS) != null;
		final IQ bind = IQ.create();
		bind.setType(StanzaType.set);
		bind.setId("bind" + IDS.incrementAndGet());
		final Element bindElement = ElementFactory.create("bind");
		bindElement.setXMLNS(BIND_XMLNS);
		final String resource = session.getUserProperty(ConnectionConfiguration.RESOURCE);
		if (resource != null) {
			bindElement.addChild(ElementFactory.create("resource")).setValue(resource);
		}
		bind.addChild(bindElement);
		expect(bind.getId(), new LoginStep() {
			@Override
			public void onSuccess(Stanza response) throws JaxmppException {
				final Element jidElement = response.findChild(new String[] { "iq", "bind", "jid" });
				final JID jid = JID.jidInstance(jidElement.getValue());
				session.setProperty(BINDED_RESOURCE_JID, jid);
				session.setProperty(ConnectionConfiguration.RESOURCE, jid.getResource());
				session.setProperty(ConnectionConfiguration.DOMAIN, jid.getDomain());
				if (sessionOffered) {
					establishSession();
				} else {
					loginDone();
				}
			}
		}, true);
		send(bind);
	}

	private static boolean offers(Element mechanisms, String mechanism) throws XMLException {
		if (mechanisms != null) {
			for (Element m : mechanisms.getChildren("mechanism")) {
				if (mechanism.equals(m.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	private void establishSession() throws JaxmppException {
		final IQ iq = IQ.create();
		iq.setType(StanzaType.set);
		iq.setId("sess" + IDS.incrementAndGet());
		final Element sessionElement = ElementFactory.create("session");
		sessionElement.setXMLNS(SESSION_XMLNS);
		iq.addChild(sessionElement);
		expect(iq.getId(), new LoginStep() {
			@Override
			public void onSuccess(Stanza response) {
				loginDone();
			}
		}, true);
		send(iq);
	}

	/** Registration mode: the stream is up; ask for the form and hand the answer to the handlers. */
	private void requestRegistrationForm() throws JaxmppException {
		final IQ iq = IQ.create();
		iq.setType(StanzaType.get);
		iq.setId("reg" + IDS.incrementAndGet());
		iq.setTo(JID.jidInstance(domain()));
		final Element query = ElementFactory.create("query");
		query.setXMLNS(InBandRegistrationModule.XMLNS);
		iq.addChild(query);
		expect(iq.getId(), new AsyncCallback() {
			@Override
			public void onSuccess(Stanza response) {
				events.execute(() -> jaxmpp.getEventBus().fire(
					new InBandRegistrationModule.ReceivedRequestedFieldsHandler.ReceivedRequestedFieldsEvent(session, (IQ) response)));
			}

			@Override
			public void onError(Stanza response, XMPPException.ErrorCondition error) {
				LOG.warning("The server refused the registration form: " + error);
			}

			@Override
			public void onTimeout() {
				LOG.warning("No registration form from the server");
			}
		}, true);
		send(iq);
		state = State.connected;
		countDownLogin();
	}

	private void onStanza(Element e) throws JaxmppException {
		final Stanza stanza = Stanza.create(e);
		final String type = e.getAttribute("type");
		final String id = e.getAttribute("id");
		if ("iq".equals(e.getName()) && ("result".equals(type) || "error".equals(type)) && id != null) {
			final Pending p = pending.remove(id);
			if (p != null) {
				p.timeout.cancel(false);
				if ("result".equals(type)) {
					runCallback(p, () -> p.callback.onSuccess(stanza));
				} else {
					final XMPPException.ErrorCondition condition = errorCondition(e);
					runCallback(p, () -> p.callback.onError(stanza, condition));
				}
				return;
			}
		}
		boolean handled = false;
		for (XmppModule module : jaxmpp.getModulesManager().findModules(e)) {
			if (module instanceof AbstractStanzaModule) {
				handled = true;
				@SuppressWarnings("unchecked")
				final AbstractStanzaModule<Stanza> m = (AbstractStanzaModule<Stanza>) module;
				events.execute(() -> {
					try {
						m.process(stanza);
					} catch (Exception ex) {
						LOG.log(Level.WARNING, module.getClass().getSimpleName() + " failed on a stanza", ex);
					}
				});
			}
		}
		if (!handled && "iq".equals(e.getName()) && ("get".equals(type) || "set".equals(type))) {
			replyError(stanza, "feature-not-implemented");
		}
	}

	private void replyError(Stanza request, String condition) throws JaxmppException {
		final IQ reply = IQ.create();
		reply.setType(StanzaType.error);
		reply.setId(request.getId());
		reply.setTo(request.getFrom());
		final Element error = ElementFactory.create("error");
		error.setAttribute("type", "cancel");
		final Element conditionElement = ElementFactory.create(condition);
		conditionElement.setXMLNS(STANZAS_XMLNS);
		error.addChild(conditionElement);
		reply.addChild(error);
		send(reply);
	}

	private static XMPPException.ErrorCondition errorCondition(Element iq) throws XMLException {
		final Element error = iq.getFirstChild("error");
		if (error != null) {
			for (Element c : error.getChildren()) {
				if (STANZAS_XMLNS.equals(c.getXMLNS()) && !"text".equals(c.getName())) {
					try {
						return XMPPException.ErrorCondition.valueOf(c.getName().replace('-', '_'));
					} catch (IllegalArgumentException ex) {
						break;
					}
				}
			}
		}
		return XMPPException.ErrorCondition.undefined_condition;
	}

	// ---- login outcome ------------------------------------------------------------------------

	private void loginDone() {
		state = State.connected;
		countDownLogin();
	}

	private void fail(String message) {
		loginFailed(new JaxmppException(message));
		closeSocket(socket);
	}

	private void loginFailed(JaxmppException error) {
		final CountDownLatch latch = loginLatch;
		if (latch != null && latch.getCount() > 0) {
			loginError = error;
			latch.countDown();
		}
	}

	private void countDownLogin() {
		final CountDownLatch latch = loginLatch;
		if (latch != null) {
			latch.countDown();
		}
	}

	private void closeSocket(Socket s) {
		if (s == null) {
			return;
		}
		if (socket == s) {
			state = State.disconnecting;
		}
		closeQuietly(s);
	}

	private static void closeQuietly(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// nothing more to do
		}
	}

	// ---- threads ------------------------------------------------------------------------------

	private interface CallbackCall {
		void run() throws Exception;
	}

	/** Login steps run on the reader thread; the callers' callbacks on the executor. */
	private void runCallback(Pending p, CallbackCall call) {
		final Runnable task = () -> {
			try {
				call.run();
			} catch (Exception ex) {
				if (p.onReaderThread) {
					fail("Login failed: " + ex.getMessage());
				} else {
					LOG.log(Level.WARNING, "IQ callback failed", ex);
				}
			}
		};
		final Executor executor = jaxmpp.getExecutor();
		if (p.onReaderThread || executor == null) {
			task.run();
		} else {
			try {
				executor.execute(task);
			} catch (RejectedExecutionException ex) {
				LOG.log(Level.WARNING, "Executor refused an IQ callback", ex);
			}
		}
	}

	private static final class Pending {
		final AsyncCallback callback;
		final boolean onReaderThread;
		volatile ScheduledFuture<?> timeout;

		Pending(AsyncCallback callback, boolean onReaderThread) {
			this.callback = callback;
			this.onReaderThread = onReaderThread;
		}
	}

	/** A login IQ: an error or no answer fails the login. */
	private abstract class LoginStep implements AsyncCallback {
		@Override
		public void onError(Stanza response, XMPPException.ErrorCondition error) {
			fail("Login failed: " + error);
		}

		@Override
		public void onTimeout() {
			fail("Login timed out");
		}
	}

	/** Runs its tasks one after another on the Jaxmpp's executor, or at once when it has none. */
	private final class SerialQueue implements Executor {
		private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
		private boolean running;

		@Override
		public void execute(Runnable task) {
			final Executor executor = jaxmpp.getExecutor();
			if (executor == null) {
				task.run();
				return;
			}
			synchronized (this) {
				tasks.add(task);
				if (running) {
					return;
				}
				running = true;
			}
			try {
				executor.execute(this::drain);
			} catch (RejectedExecutionException ex) {
				synchronized (this) {
					running = false;
					tasks.clear();
				}
				LOG.log(Level.WARNING, "Executor refused the event handlers", ex);
			}
		}

		private void drain() {
			while (true) {
				final Runnable task;
				synchronized (this) {
					task = tasks.poll();
					if (task == null) {
						running = false;
						return;
					}
				}
				try {
					task.run();
				} catch (Throwable t) {
					LOG.log(Level.WARNING, "Event handler failed", t);
				}
			}
		}
	}
}
