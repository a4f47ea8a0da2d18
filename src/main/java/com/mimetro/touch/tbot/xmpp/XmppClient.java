/*
 * Wraps one Tigase jaxmpp client for a bot or agent process. The constructor validates settings
 * and registers the MUC, message, presence and agent-offer modules; connect() logs in with retries
 * and schedules this object on a shared scheduler, where run() logs in again whenever the
 * connector is found disconnected. Once connected, loginJid is set, and most request methods need
 * it: they build a custom IQ stanza, send it with a per-request callback, block until the answer
 * is handled, and return what the callback parsed. Other methods send messages, presence and room
 * actions, or add handlers to the connection's event bus. register() and delete() each do their
 * own login and disconnect for in-band account management.
 */
package com.mimetro.touch.tbot.xmpp;

import com.mimetro.touch.agent.xmpp.MucRoomOccupant;
import com.mimetro.touch.agent.xmpp.modules.AgentInviteTimeoutModule;
import com.mimetro.touch.agent.xmpp.modules.AgentOfferStatusModule;
import com.mimetro.touch.agent.xmpp.modules.AgentOfferTimedoutModule;
import com.mimetro.touch.agent.xmpp.modules.Offer;
import com.mimetro.touch.agent.xmpp.modules.OfferModule;
import com.mimetro.touch.model.Agent;
import com.mimetro.touch.model.AgentSchedulerAlgorithm;
import com.mimetro.touch.model.AgentState;
import com.mimetro.touch.persistence.cassandra.model.enums.DeliveryStatus;
import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.exception.XmppAccountDeleteException;
import com.mimetro.touch.tbot.exception.XmppAccountRegistrationException;
import com.mimetro.touch.tbot.exception.XmppCreateRosterException;
import com.mimetro.touch.utils.DaemonThreadFactory;
import com.mimetro.touch.utils.ThreadUtils;
import com.mimetro.touch.utils.ValidationUtils;
import com.mimetro.touch.xmpp.XmppStanzas;
import com.mimetro.touch.xmpp.XmppUtils;
import com.mimetro.touch.xmpp.agentmanager.Department;
import com.mimetro.touch.xmpp.agentmanager.OfferAction;
import com.mimetro.touch.xmpp.agentmanager.OfferStatus;
import com.mimetro.touch.xmpp.agentmanager.Roster;
import com.mimetro.touch.xmpp.agentmanager.XmppAccount;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.MoreExecutors;
import com.galronor.modules.AgentOfferModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.stream.Collectors;

import java.security.KeyStore;

import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.registration.InBandRegistrationModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.Presence;

/**
 * Implements Runnable so each connected instance can hand itself to the shared scheduler; run() is
 * the body of that reconnect watcher.
 */
public class XmppClient implements Runnable {

	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Session property key read in connect() to find the JID the server bound when the login had
	 * no user JID.
	 */
	private static final String BINDED_RESOURCE_JID = "BINDED_RESOURCE_JID";

	/**
	 * Prefix joined with the login JID's domain to address the roster and offer component; a login
	 * domain D gives "department.D".
	 */
	private static final String AGENT_MANAGER_COMPONENT_NAME = "department";

	/**
	 * Prefix for the user component used by MUC room requests and account checks; a login domain D
	 * gives "usermanager.D".
	 */
	private static final String USER_MANAGER_COMPONENT_NAME = "usermanager";

	/**
	 * The single jaxmpp client behind every call. Its modules, event bus and connector all belong
	 * to it, so modules and handlers added here stay for the life of this object.
	 */
	private final Jaxmpp connection;

	/**
	 * Full JID set by each successful connect() and null until then. The stanza builders and
	 * sendMucMessage read it, so connect() must run before those calls.
	 */
	private JID loginJid;

	/**
	 * Fixed in the constructor from whether a client JID was given, not from what the server did
	 * at login.
	 */
	private boolean loggedInAnonymously;

	/**
	 * Static, so one pool of five daemon threads runs the watchers of every XmppClient in the JVM;
	 * being daemon threads, they do not keep the JVM alive.
	 */
	private static final ScheduledExecutorService WATCHER_EXECUTOR = Executors.newScheduledThreadPool(5, new DaemonThreadFactory());

	/**
	 * Used when the caller gives no executor. Guava's exiting executor service runs on daemon
	 * threads and adds a shutdown hook, so pending jaxmpp work does not hold the JVM open; the
	 * cast matches what newCachedThreadPool returns.
	 */
	private static final Executor DEFAULT_EXECUTOR = MoreExecutors.getExitingExecutorService(
		(ThreadPoolExecutor)Executors.newCachedThreadPool());

	/**
	 * Handle of the scheduled watcher. It is null before the first public connect() and done once
	 * disconnect() cancels it, which lets the next connect() schedule a new one.
	 */
	private Future future;
	/**
	 * Watcher period in milliseconds, used as both the initial delay and the rate; it must be
	 * positive.
	 */
	private final int reconnectInterval;
	/**
	 * Login attempts made by each connect(); at least one.
	 */
	private final int connectRetryCount;
	/**
	 * Pause in milliseconds after each login attempt that did not end connected.
	 */
	private final long connectRetrySleepTimeMs;
	/**
	 * Domain put into the connection configuration and returned by getXmppDomain. It is separate
	 * from the domain of loginJid, from which the component addresses are built.
	 */
	private final String xmppDomain;

	/**
	 * Validates the settings, builds the jaxmpp client and registers the default modules; it does
	 * not log in. Any failure, including the IllegalArgumentException from a bad setting, is
	 * logged and rethrown wrapped in XmppClientException. A null clientJid means anonymous login,
	 * and resource and password are set only when non-null.
	 */
	public XmppClient(final XmppClientConfigBean xmppClientConfigBean, final String clientJid, final String resource,
		final String password, final Executor executor) throws XmppClientException {
		super();
		try {

			// The three retry settings are read first and stored as finals, but they are checked
			// only after host, port and domain.
			reconnectInterval = xmppClientConfigBean.getReconnectInterval();
			connectRetryCount = xmppClientConfigBean.getConnectRetryCount();
			connectRetrySleepTimeMs = xmppClientConfigBean.getConnectRetrySleepTimeMs();


			final String host = xmppClientConfigBean.getHost();
			final int port = xmppClientConfigBean.getPort();
			xmppDomain = xmppClientConfigBean.getXmppDomain();

			// Checks run in the order host, port, domain, interval, retry count, sleep, so only
			// the first bad value is reported. Example: an empty host together with port 0 reports
			// the host.
			if (Strings.isNullOrEmpty(host)) {
				throw new IllegalArgumentException("host argument is required");
			}

			if (!ValidationUtils.isTcpPortValid(port)) {
				throw new IllegalArgumentException("Invalid port value " + port);
			}

			if (Strings.isNullOrEmpty(xmppDomain)) {
				throw new IllegalArgumentException("xmppDomain argument is required");
			}

			if (reconnectInterval <= 0) {
				throw new IllegalArgumentException("reconnectInterval is incorrect");
			}

			if (connectRetryCount <= 0) {
				throw new IllegalArgumentException("connectRetryCount is incorrect");
			}

			if (connectRetrySleepTimeMs <= 0) {
				throw new IllegalArgumentException("connectRetrySleepTimeMs is incorrect");
			}

			connection = new Jaxmpp();
			// A null executor falls back to the static DEFAULT_EXECUTOR, so clients built without
			// one share its threads.
			if (executor == null) {
				connection.setExecutor(DEFAULT_EXECUTOR);
			} else {
				connection.setExecutor(executor);
			}

			log.info("Configuring Trust Manager");
			// Initialising with a null KeyStore makes the factory use the JVM's default trust
			// store; the resulting trust managers are stored as a user property of the connection.
			final TrustManagerFactory trustManagerFactory =
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			connection.getProperties().setUserProperty("TRUST_MANAGERS_KEY",
				trustManagerFactory.getTrustManagers());
			log.info("SSL context configured");
			log.debug("XMPP host {}, Port {}, XMPP domain {}, JID {}, Resource {}", host, port, xmppDomain, clientJid, resource);

			// The configuration object is changed in place, and these values apply from the next
			// login.
			final ConnectionConfiguration conf = connection.getConnectionConfiguration();
			// Plain socket connection; domain, server host and port are set below.
			conf.setConnectionType(ConnectionConfiguration.ConnectionType.socket);
			if (clientJid != null) {
				conf.setUserJID(clientJid);
			}
			if (resource != null) {
				conf.setResource(resource);
			}
			if (password != null) {
				conf.setUserPassword(password);
			}

			// Anonymous mode is recorded even when a password or resource was given; connect()
			// detects an anonymous session separately, from a missing user bare JID.
			loggedInAnonymously = clientJid == null;

			conf.setDomain(xmppDomain);
			conf.setServer(host);
			conf.setPort(port);

			// Modules are added at build time so their events reach handlers registered before the
			// first connect().
			registerDefaultModules();
		} catch (Exception e) {
			log.error("Failed to establish XMPP connection", e);
			throw new XmppClientException(e);
		}
	}

	/**
	 * Creates new instance of this class with provided parameters, using the default executor
	 */
	public XmppClient(XmppClientConfigBean xmppClientConfigBean, final String clientJid, final String resource, final String password) {
		this(xmppClientConfigBean, clientJid, resource, password, null);
	}

	/**
	 * With no JID, resource or password, the client logs in anonymously on the given executor.
	 */
	public XmppClient(final XmppClientConfigBean xmppClientConfigBean, final Executor executor) {
		this(xmppClientConfigBean, null, null, null, executor);
	}

	/**
	 * Anonymous login on the shared default executor.
	 */
	public XmppClient(final XmppClientConfigBean xmppClientConfigBean) {
		this(xmppClientConfigBean, null, null, null);
	}

	/**
	 * Older forms, taking the connection settings directly: one login attempt per connect.
	 */
	public XmppClient(final String host, final int port, final String xmppDomain, final String clientJid,
		final String resource, final String password, final int reconnectInterval, final Executor executor) {
		// Builds a config bean from the plain values; createConfig fills in the retry settings.
		this(createConfig(host, port, xmppDomain, reconnectInterval), clientJid, resource, password, executor);
	}

	public XmppClient(final String host, final int port, final String xmppDomain, final int reconnectInterval,
		final Executor executor) {
		// Anonymous form of the constructor above.
		this(host, port, xmppDomain, null, null, null, reconnectInterval, executor);
	}

	public XmppClient(final String host, final int port, final String xmppDomain, final int reconnectInterval) {
		this(host, port, xmppDomain, reconnectInterval, null);
	}

	/**
	 * Only host, port, domain and interval come from the arguments. Retry count 1 and a 1000 ms
	 * pause are fixed so the constructor's positive checks pass; with one attempt, a failed login
	 * still waits 1000 ms before connect() reports it.
	 */
	private static XmppClientConfigBean createConfig(final String host, final int port, final String xmppDomain,
		final int reconnectInterval) {
		final XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
		xmppClientConfigBean.setHost(host);
		xmppClientConfigBean.setPort(port);
		xmppClientConfigBean.setXmppDomain(xmppDomain);
		xmppClientConfigBean.setReconnectInterval(reconnectInterval);
		xmppClientConfigBean.setConnectRetryCount(1);
		xmppClientConfigBean.setConnectRetrySleepTimeMs(1000);
		return xmppClientConfigBean;
	}

	/**
	 * Creates an account by in-band registration. The login is made in registration mode, and the
	 * account is registered from the handler of the requested-fields event. The caller blocks on
	 * syncLatch until that handler has finished, and then any stored failure is thrown. The
	 * handler disconnects, so the client is left disconnected and still holds the registration
	 * module.
	 */
	public void register(final String userName, final String password, final String email) throws JaxmppException {
		// Set before login so the session starts in registration mode.
		connection.getProperties().setUserProperty("IN_BAND_REGISTRATION_MODE_KEY", Boolean.TRUE);
		registerModules(new InBandRegistrationModule());
		// The handler and its callbacks write failures here. The caller reads it only after
		// syncLatch opens, and the last value written is the one thrown.
		final AtomicReference<XmppAccountRegistrationException> exception = new AtomicReference<>();
		final CountDownLatch syncLatch = new CountDownLatch(1);
		final InBandRegistrationModule.ReceivedRequestedFieldsHandler fieldsHandler =
			(sessionObject, responseStanza) -> {
			try {
				// This second latch turns the asynchronous register call into a wait inside the
				// handler, so syncLatch opens only after the server answered, timed out or the
				// call failed.
				final CountDownLatch callbackSyncLatch = new CountDownLatch(1);
				connection.getModule(InBandRegistrationModule.class).register(userName, password, email, new AsyncCallback() {

					// Each of the three outcomes counts down callbackSyncLatch once; an error or a
					// timeout also stores an exception.
					@Override
					public void onError(final Stanza responseStanza, final XMPPException.ErrorCondition error) throws JaxmppException {
						log.error("XMPP Account registration error: {}", error);
						exception.set(new XmppAccountRegistrationException("XMPP Account registration error " + error.toString()));
						callbackSyncLatch.countDown();
					}

					@Override
					public void onSuccess(final Stanza responseStanza) throws JaxmppException {
						log.info("XMPP Account Registration successful, {}", responseStanza);
						callbackSyncLatch.countDown();
					}

					@Override
					public void onTimeout() throws JaxmppException {
						log.error("XMPP Account registration timeout error");
						exception.set(new XmppAccountRegistrationException("XMPP Account registration timeout error"));
						callbackSyncLatch.countDown();
					}

				});

				try {
					// Blocks the thread running this handler until one of the three callbacks
					// runs.
					callbackSyncLatch.await();
				} catch (final InterruptedException interruptedEx) {
					// Restores the interrupt flag and records the interruption as the failure.
					Thread.currentThread().interrupt();
					exception.set(new XmppAccountRegistrationException("Interrupted while waiting for the XMPP account registration", interruptedEx));
				}
			} catch (final JaxmppException registerEx) {
				log.error("XMPP registration error {}", registerEx.getMessage());
				exception.set(new XmppAccountRegistrationException("Faield to register XMPP account", registerEx));
			} finally {
				syncLatch.countDown();
				try {
					if (getConnectionState() == Connector.State.connected)
						connection.disconnect();
				} catch (final Exception disconnectEx) {
					log.error("XMPP disconnection error {}", disconnectEx.getMessage());
				}
			}
		};
		// Added before login so the requested-fields event from this login reaches the handler.
		connection.getEventBus().addHandler(
			InBandRegistrationModule.ReceivedRequestedFieldsHandler.ReceivedRequestedFieldsEvent.class, fieldsHandler);
		// login() returns before registration is complete; the wait below covers the rest.
		connection.login();
		try {
			// There is no timeout, so if the requested-fields event never fires this waits until
			// the thread is interrupted.
			syncLatch.await();
		} catch (final InterruptedException interruptedEx) {
			Thread.currentThread().interrupt();
			throw new XmppAccountRegistrationException("Interrupted while waiting for the XMPP account registration", interruptedEx);
		} finally {
			// A later register() on this client adds its own handler; this one must not submit again.
			connection.getEventBus().remove(fieldsHandler);
		}
		// Rethrows the stored XmppAccountRegistrationException. With none recorded, a normal
		// return means the server confirmed the account.
		if (exception.get() != null)
			throw exception.get();
	}

	/**
	 * Removes the account by logging in, sending the removal request and disconnecting in finally.
	 * The server's answer reaches only the logging callbacks, so a server-side error or timeout
	 * does not make delete() throw. Only a JaxmppException from sending the request becomes
	 * XmppAccountDeleteException.
	 */
	public void delete() throws JaxmppException {
		// A new InBandRegistrationModule instance is registered on each call.
		registerModules(new InBandRegistrationModule());
		// A login failure propagates as JaxmppException before the try block, so no disconnect is
		// attempted for it.
		connection.login();
		try {
			connection.getModule(InBandRegistrationModule.class).removeAccount(new AsyncCallback() {

				@Override
				public void onError(final Stanza responseStanza, final XMPPException.ErrorCondition error) throws JaxmppException {
					log.error("XMPP Account removing error: {}", error);
				}

				@Override
				public void onSuccess(final Stanza responseStanza) throws JaxmppException {
					log.info("XMPP Account deleted successful, {}", responseStanza);
				}

				@Override
				public void onTimeout() throws JaxmppException {
					log.error("XMPP Account removing timeout error");
				}

			});
		} catch (final JaxmppException e) {
			log.error("XMPP removing error {}", e.getMessage());
			throw new XmppAccountDeleteException("Failed to delete XMPP account", e);
		} finally {
			// Disconnects only when the connector reports connected; any other state is left as it
			// is.
			try {
				if (getConnectionState() == Connector.State.connected)
					connection.disconnect();
			} catch (final Exception e) {
				log.error("XMPP disconnection error {}", e.getMessage());
			}
		}

	}

	@Override
	public void run() {
		if (getConnectionState().equals(Connector.State.disconnected)) {
			log.debug("Connection state is disconected. Trying to reconnect...");
			try {
				// innerCall true stops connect() from scheduling a second watcher from inside this
				// one.
				connect(true);
				log.debug("Successfully reconnected to xmpp server");
			} catch (Exception e) {
				log.debug("Unable to reconnect with xmpp connection watcher", e);
			}
		}
	}

	/**
	 * Registered by every constructor, so events from the MUC, message, presence and agent-offer
	 * modules reach the event bus from the first login.
	 */
	private void registerDefaultModules() throws JaxmppException {
		log.info("Registering MUC module");
		connection.getModulesManager().register(new MucModule());
		log.info("MUC module registered");

		log.info("Registering Message module");
		connection.getModulesManager().register(new MessageModule());
		log.info("Message module registered");

		log.info("Registering presence module");
		// Presence is set up through Presence.initialize instead of a direct register call like
		// the other modules.
		Presence.initialize(connection);
		log.info("Presence module registered");

		log.info("Registering offer module");
		connection.getModulesManager().register(new AgentOfferModule());
		log.info("Offer module registered");

		log.info("Registering offer timed-out module");
		connection.getModulesManager().register(new AgentOfferTimedoutModule());
		log.info("Offer timed-out module registered");

		log.info("Registering offer status module");
		connection.getModulesManager().register(new AgentOfferStatusModule());
		log.info("Offer status module registered");
	}

	/**
	 * Adds modules at any time; register() and delete() use it for the registration module. This
	 * method does not check whether a module of the same class is already registered.
	 */
	public void registerModules(XmppModule... modules) {
		for (final XmppModule module : modules) {
			log.info("Registering {} XMPP module", module.getClass());
			connection.getModulesManager().register(module);
		}
	}

	/**
	 * Public entry point. It logs in with retries and, on success, schedules the watcher when none
	 * is live. It throws IllegalStateException if already connected and IllegalArgumentException
	 * in a transient state.
	 */
	public synchronized void connect() {
		connect(false);
	}

	/**
	 * Tries login up to nRetries times and stops at the first attempt after which the connector is
	 * connected, pausing sleepMs after each attempt that was not. Example with nRetries 3: attempt
	 * 1 throws, pause, attempt 2 connects, the loop breaks and the method returns. If every
	 * attempt throws, connectorState stays null and the last JaxmppException is rethrown. If a
	 * login returned but left another state, XmppClientException names that state.
	 */
	private void tryConnect(int nRetries, long sleepMs) throws JaxmppException {
		Connector.State connectorState = null;
		JaxmppException lastXmppError = null;
		while (nRetries-- > 0) {
			try {
				log.info("Logging in...");
				connection.login();
				// Set only after a login that did not throw, so a later attempt that throws leaves
				// the earlier attempt's state in place.
				connectorState = getConnectionState();
			} catch (JaxmppException e) {
				log.warn("Failed to connect", e);
				lastXmppError = e;
			}
			if (connectorState == Connector.State.connected) {
				break;
			}
			// The pause also follows the final failed attempt, before the loop ends.
			ThreadUtils.sleepSafe(sleepMs);
		}

		if (connectorState == null) {
			throw lastXmppError;
		} else if (connectorState != Connector.State.connected) {
			log.error("Failed to login. Connector state is {}", connectorState);

			// XmppClientException is unchecked, so it leaves connect() unwrapped; connect()
			// catches only JaxmppException.
			throw new XmppClientException("Failed to perform XMPP login. Connector state is " + connectorState
				+ ". Probably login JID is not valid.");
		}
	}

	/**
	 * Shared by connect() and the watcher. It is synchronized with disconnect(), so the state
	 * check and login cannot interleave with a disconnect on the same client.
	 */
	private synchronized void connect(boolean innerCall) {
		// Only the disconnected state, or a state not named below, leads to a login attempt.
		final Connector.State state = getConnectionState();
		if (state == Connector.State.connected) {
			throw new IllegalStateException("Already connected");
		} else if (state == Connector.State.connecting || state == Connector.State.disconnecting) {
			throw new IllegalArgumentException("Connection is in transient state " + state);
		} else {
			try {
				tryConnect(connectRetryCount, connectRetrySleepTimeMs);

				log.info("Session object {}", connection.getSessionObject());

				// A null user bare JID marks an anonymous session; its full JID comes from the
				// bound-resource property instead.
				BareJID userBareJid = connection.getSessionObject().getUserBareJid();
				if (userBareJid == null) {
					log.info("User logged in anonymously. Fetching anonymous JID");
					loginJid = connection.getSessionObject().getProperty(BINDED_RESOURCE_JID);
					log.info("Anonymous JID is {}", loginJid);
				} else {
					SessionObject sessionObject = connection.getSessionObject();
					String resource = sessionObject.getProperty("resource");
					log.info("Resource {}", resource);
					// Rebuilds the JID from the local part and the session's "domainName"
					// property, then adds the "resource" property. Example: local part L,
					// domainName D and resource R give loginJid L@D/R, and the component addresses
					// are later built from D.
					userBareJid = BareJID.bareJIDInstance(userBareJid.getLocalpart(),
						sessionObject.getProperty("domainName"));
					loginJid = JID.jidInstance(userBareJid, resource);

					log.info("Login JID is {}", loginJid);
				}

				log.info("Logged in");
				// in inner call this client is running from the scheduler itself, so no new timer is added
				if (!innerCall && (future == null || future.isDone())) {
					// The first run comes after one full interval, then one every interval in
					// milliseconds. Each public connect() after a disconnect schedules a fresh
					// watcher; one still scheduled from an earlier connect() is kept.
					future = WATCHER_EXECUTOR.scheduleAtFixedRate(this, reconnectInterval, reconnectInterval,
						TimeUnit.MILLISECONDS);
				}

			} catch (JaxmppException e) {
				// Only JaxmppException lands here. The state-check exceptions above and the
				// XmppClientException from tryConnect pass through unchanged.
				log.error("Unable to login", e);
				throw new XmppClientException("Unable to connect", e);
			}
		}
	}

	/**
	 * Cancels the watcher, whatever the state, so it cannot log back in once the connection drops.
	 * Beyond that, calls made while disconnected or disconnecting only log. A connection still in
	 * the connecting state is disconnected like a connected one.
	 */
	public synchronized void disconnect() {
		// The state is read before the watcher is cancelled, so the branch below follows the state
		// seen on entry.
		final Connector.State state = getConnectionState();
		log.info("Canceling xmpp connection watcher");
		// cancel(true) may interrupt a watcher run in progress. A cancelled future reports done,
		// so the next connect() schedules a new one.
		final boolean canceled = future != null && future.cancel(true);
		log.info("Xmpp connection watcher was canceled - {}", canceled);
		if (state == Connector.State.disconnected) {
			log.info("Already disconnected");
		} else if (state == Connector.State.disconnecting) {
			log.info("Disconnection is in progress");
		} else {
			try {
				log.info("Disconecting...");
				connection.disconnect(true);
				log.info("Disconnected");
			} catch (final JaxmppException e) {
				log.error("Unable to disconect", e);
				throw new XmppClientException("Unable to disconnect", e);
			}
		}
	}

	/**
	 * The connection's own event bus. Handlers added through it or through the add methods below
	 * stay registered across disconnects and reconnects of this client.
	 */
	public EventBus getEventBus() {
		return connection.getEventBus();
	}

	/**
	 * Null until the first successful connect().
	 */
	public JID getLoginJid() {
		return loginJid;
	}

	public String getXmppDomain() {
		return xmppDomain;
	}

	public boolean isAnonymousLogin(){
		return loggedInAnonymously;
	}

	/**
	 * Reads the live connector state; connect, disconnect, run and isConnected all branch on it.
	 */
	public Connector.State getConnectionState() {
		return connection.getConnector().getState();
	}

	/**
	 * Parses the string with JID.jidInstance, then sends as the JID overload does.
	 */
	public void sendMessage(final String to, final String subject, final String msg,
		final GroupWrapper groupWrapper) {
		sendMessage(JID.jidInstance(to), subject, msg, groupWrapper);
	}

	public void sendMessage(final Message message) {
		sendMessage(message, null);
	}

	/**
	 * The optional wrapper touches the message before it is logged and sent, so its changes appear
	 * in both. A send failure becomes XmppClientException.
	 */
	public void sendMessage(final Message message, final GroupWrapper groupWrapper) {
		try {
			if (groupWrapper != null) {
				groupWrapper.touchMessage(message);
			}
			log.info(message.getAsString());
			connection.getModule(MessageModule.class).sendMessage(message);
		} catch (final JaxmppException e) {
			log.error("Unable to send a message", e);
			throw new XmppClientException("Unable to send a message", e);
		}
	}

	/**
	 * Builds the message with XmppUtils.createMessage from the JID, subject and body, then follows
	 * the same wrapper, log and send steps as the Message overload.
	 */
	public void sendMessage(final JID jid, final String subject, final String msg,
		final GroupWrapper groupWrapper) {
		try {
			final Message message = XmppUtils.createMessage(jid, subject, msg);
			if (groupWrapper != null) {
				groupWrapper.touchMessage(message);
			}
			log.info(message.getAsString());
			connection.getModule(MessageModule.class).sendMessage(message);
		} catch (final JaxmppException e) {
			log.error("Unable to send a message", e);
			throw new XmppClientException("Unable to send a message", e);
		}
	}

	public void sendInitialPresence() {
		try {
			log.info("Sending initial presence");
			// A failure is wrapped in XmppClientException, as with every send in this class.
			connection.getModule(PresenceModule.class).sendInitialPresence();
		} catch (final JaxmppException e) {
			log.error("Unable to send initial rpesecne", e);
			throw new XmppClientException("Unable to send initial rpesecne", e);
		}
	}

	/**
	 * Sets show and status with a null third argument; changeState sets the same values with 10 in
	 * that place.
	 */
	public void changePresence(final tigase.jaxmpp.core.client.xmpp.stanzas.Presence.Show presence,
							   final String status) {
		try {
			log.info("Changing presence to {}", presence);
			connection.getModule(PresenceModule.class).setPresence(presence, status, null);
		} catch (final JaxmppException e) {
			log.error("Unable to changes presence", e);
			throw new XmppClientException("Unable to changes presence", e);
		}
	}

	public void joinRoom(final String roomName, final String mucServer, final String nickname) {
		try {

			log.info("user: " + nickname + " joining to a room \"" + roomName + "@" + mucServer + "\"");
			// The join goes through the MUC module, which then holds the room that getAllRooms and
			// getRoom return.
			connection.getModule(MucModule.class).join(roomName, mucServer, nickname);
		} catch (final JaxmppException e) {
			log.error("Unable to join room", e);
			throw new XmppClientException("Unable to join room", e);
		}
	}

	public void leaveRoom(final Room room) {
		try {
			connection.getModule(MucModule.class).leave(room);
		} catch (final JaxmppException e) {
			log.error("Unable to leave the room", e);
			throw new XmppClientException("Unable to leave the room", e);
		}
	}

	public void leaveRoom(final String roomJid) {
		// Looks the room up by the parsed bare JID in the MUC module, then leaves it through the
		// overload above.
		final Room room = getRoom(BareJID.bareJIDInstance(roomJid));
		leaveRoom(room);
	}

	public Collection<Room> getAllRooms() {
		final MucModule mucModule = connection.getModule(MucModule.class);
		return mucModule.getRooms();
	}

	/**
	 * Scans the known rooms comparing bare JIDs and returns the first match's temp occupants. It
	 * returns null when no room matches, so callers must check for null.
	 */
	public Map<String, Occupant> getOccupants4Room(final BareJID roomBareJID) {
		for (final Room room : getAllRooms()) {
			if (room.getRoomJid().equals(roomBareJID))
				return room.getTempOccupants();
		}
		log.info("Can't find active room with jid=" + roomBareJID);
		return null;
	}

	/**
	 * Expects the same handler instance that was passed to an add method. The adapter overloads
	 * below register new wrapper objects, which cannot be reached with the original handler.
	 */
	public void removeHandler(final EventHandler handler) {
		getEventBus().remove(handler);
	}

	public void addReceiveMessageHandler(final MessageModule.MessageReceivedHandler handler) {
		getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, handler);
	}

	public void addMucYouJoinedHandler(final MucModule.YouJoinedHandler handler) {
		getEventBus().addHandler(MucModule.YouJoinedHandler.YouJoinedEvent.class, handler);
	}

	public void addOccupantLeftTheRoomHandler(final MucModule.OccupantLeavedHandler handler) {
		getEventBus().addHandler(MucModule.OccupantLeavedHandler.OccupantLeavedEvent.class, handler);
	}

	public void addAgentOfferTimedOutHandler(final AgentOfferTimedoutModule.AgentOfferTimedOutReceivedEventHandler handler) {
		getEventBus().addHandler(
			AgentOfferTimedoutModule.AgentOfferTimedOutReceivedEventHandler.AgentOfferTimedOutEvent.class, handler);
	}

	/**
	 * Older form of addAgentOfferTimedOutHandler.
	 */
	public void addInvitationOfferTimedOutHandler(final AgentInviteTimeoutModule.InvitationOfferTimedOutHandler handler) {
		// The method reference adapts the invitation handler to the agent-offer timed-out event,
		// so its onInvitationTimedOut receives those events.
		addAgentOfferTimedOutHandler(handler::onInvitationTimedOut);
	}

	public void addOccupantJoinedRoomHandler(final MucModule.OccupantComesHandler handler) {
		getEventBus().addHandler(MucModule.OccupantComesHandler.OccupantComesEvent.class, handler);
	}

	public void addMucMessageReceivedHandler(final MucModule.MucMessageReceivedHandler handler) {
		getEventBus().addHandler(MucModule.MucMessageReceivedHandler.MucMessageReceivedEvent.class, handler);
	}

	public void addMucInvitationReceivedHandler(final MucModule.InvitationReceivedHandler handler) {
		getEventBus().addHandler(MucModule.InvitationReceivedHandler.InvitationReceivedEvent.class, handler);
	}

	public void addAgentOfferReceivedHandler(final AgentOfferModule.AgentOfferReceivedEventHandler handler) {
		getEventBus().addHandler(AgentOfferModule.AgentOfferReceivedEventHandler.AgentOfferReceivedEvent.class, handler);
	}

	/**
	 * Older form: the same offers, handed on as agent.xmpp.modules.Offer.
	 */
	public void addAgentOfferReceivedHandler(final OfferModule.OfferReceivedEventHandler handler) {
		// The cast selects the AgentOfferModule overload, because a bare lambda would fit both
		// overloads. Each offer is copied into an Offer, with the roster and room strings parsed
		// into BareJIDs.
		addAgentOfferReceivedHandler((AgentOfferModule.AgentOfferReceivedEventHandler) (sessionObject, offer) ->
			handler.onOfferReceived(sessionObject, new Offer(offer.getId(), offer.getClientOfferTimeoutSec(),
				BareJID.bareJIDInstance(offer.getRosterJid()), BareJID.bareJIDInstance(offer.getRoomJid()),
				offer.getDepartment(), offer.getClientId(), offer.getSessionId())));
	}

	public void addAgentOfferStatusReceivedHandler(final AgentOfferStatusModule.AgentOfferStatusReceivedEventHandler handler) {
		getEventBus().addHandler(
			AgentOfferStatusModule.AgentOfferStatusReceivedEventHandler.AgentOfferStatusReceivedEvent.class, handler);
	}

	public void addOccupantChangedPresenceHandler(final MucModule.OccupantChangedPresenceHandler handler) {
		getEventBus().addHandler(MucModule.OccupantChangedPresenceHandler.OccupantChangedPresenceEvent.class, handler);
	}

	public void addMucRoomClosedHandler(final MucModule.RoomClosedHandler handler) {
		getEventBus().addHandler(MucModule.RoomClosedHandler.RoomClosedEvent.class, handler);
	}

	public void sendRoomMessage(final BareJID roomJid, final String msg) {
		sendRoomMessage(roomJid, msg, null);
	}

	/**
	 * Wraps the text in the body of a new Message and delegates. Errors from creating the message
	 * arrive as JaxmppException and are wrapped.
	 */
	public void sendRoomMessage(final BareJID roomJid, final String msg, final GroupWrapper groupWrapper) {
		try {
			final Message message = Message.create();
			message.setBody(msg);
			sendRoomMessage(roomJid, message, groupWrapper);

		} catch (final JaxmppException e) {
			log.error("Unable to send room message", e);
			throw new XmppClientException("Unable to send room message", e);
		}
	}

	public void sendRoomMessage(final BareJID roomJid, final Message message) {
		sendRoomMessage(roomJid, message, null);
	}

	/**
	 * A null message is ignored. A message without an id gets a random UUID before the wrapper
	 * runs, so the wrapper and any later delivery status, which sendDeliveryStatus sends only for
	 * messages with an id, can refer to it.
	 */
	public void sendRoomMessage(final BareJID roomJid, final Message message, final GroupWrapper groupWrapper) {
		try {
			if (message == null) {
				return;
			}

			if (StringUtils.isEmpty(message.getId())) {
				message.setId(UUID.randomUUID().toString());
			}

			if (groupWrapper != null) {
				groupWrapper.touchMessage(message);
			}

			sendMucMessage(roomJid, message);

		} catch (final JaxmppException e) {
			log.error("Unable to send room message", e);
			throw new XmppClientException("Unable to send room message", e);
		}

	}

	/**
	 * Sends through the MUC module's room object. loginJid must already be set, because its local
	 * part is read for the log line. JaxmppException is left to the caller.
	 */
	public void sendMucMessage(final BareJID roomJid, final Message message) throws JaxmppException {
		log.info("[" + roomJid.toString() + "] " + loginJid.getLocalpart() + ": " + message.getAsString());
		connection.getModule(MucModule.class).getRoom(roomJid).sendMessage(message);
	}

	public void changeState(final tigase.jaxmpp.core.client.xmpp.stanzas.Presence.Show show, final String status) {
		try {
			// Same as changePresence, but with 10 as the third argument.
			connection.getModule(PresenceModule.class).setPresence(show, status, 10);
		} catch (final JaxmppException e) {
			log.error("Error changing precense", e);
			throw new XmppClientException("Error changing precense", e);
		}
	}

	public void inviteIntoRoom(final BareJID roomJID, final String inviteeJID, final String reason) {
		// The room is looked up before the try, outside the error wrapping; the invitee string is
		// parsed as a full JID.
		final Room room = connection.getModule(MucModule.class).getRoom(roomJID);
		log.info("Room is {}", room);
		try {
			log.info("Sending invitation to {}", inviteeJID);
			connection.getModule(MucModule.class).invite(room, JID.jidInstance(inviteeJID), reason);
			log.info("Invitation sent");
		} catch (final JaxmppException e) {
			log.error("Unable to invite into room", e);
			throw new XmppClientException("Unable to invite into room", e);
		}
	}

	public Map<String, Occupant> getRoomPresences(final BareJID roomJid) {
		// Returns the presences the MUC module holds for that room.
		return connection.getModulesManager().getModule(MucModule.class).getRoom(roomJid).getPresences();
	}

	public Room getRoom(final BareJID roomJid) {
		return connection.getModulesManager().getModule(MucModule.class).getRoom(roomJid);
	}

	/**
	 * Asks the user component (usermanager.D, with D taken from loginJid) for a MUC room for
	 * userJid owned by roomOwnerJid, and blocks until the callback has handled the answer. The
	 * returned JID is read from the dynamicRoomJid attribute of that answer.
	 */
	public BareJID clientRequestMucRoom(JID userJid, BareJID roomOwnerJid) throws XmppClientException {
		try {
			final BareJID userManagerJid = getUserManagerComponentJid();
			IQ requestMucRoomStanza =
					XmppStanzas.createClientRequestMucRoomStanza(userManagerJid, getLoginJid(), userJid, roomOwnerJid);
			log.debug("Request MUC room stanza: {}", requestMucRoomStanza.getAsString());
			ClientRequestMucRoomCallback callback = new ClientRequestMucRoomCallback();
			connection.send(requestMucRoomStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			return callback.getDynamicRoomJid();
		} catch (JaxmppException e) {
			log.error("Failed to request MUC room", e);
			throw new XmppClientException("Failed to request MUC room", e);
		}
	}

	/**
	 * Same request as above, with a chatroom JID also passed to the stanza builder.
	 */
	public BareJID clientRequestMucRoom(JID userJid, BareJID roomOwnerJid, String chatroomJid) throws XmppClientException {
		try {
			BareJID userManagerJid = getUserManagerComponentJid();
			IQ requestMucRoomStanza = XmppStanzas.createClientRequestMucRoomStanza(userManagerJid, getLoginJid(),
				userJid, roomOwnerJid, chatroomJid);
			log.debug("Request MUC room stanza: {}", requestMucRoomStanza.getAsString());
			ClientRequestMucRoomCallback callback = new ClientRequestMucRoomCallback();
			connection.send(requestMucRoomStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			return callback.getDynamicRoomJid();
		} catch (JaxmppException e) {
			log.error("Failed to request MUC room", e);
			throw new XmppClientException("Failed to request MUC room", e);
		}
	}

	/**
	 * Sends a disco request for the room and returns the parsed occupants. Unlike most requests
	 * here, a JaxmppException yields an empty list instead of an exception, and the list may hold
	 * null entries for items that could not be read.
	 */
	public List<MucRoomOccupant> clientRequestMucRoomOccupantsList(String chatroomJid) {
		try {
			IQ discoRoomStanza = XmppStanzas.createChatroomDiscoStanza(chatroomJid);
			log.debug("Request MUC room disco stanza: {}", discoRoomStanza.getAsString());
			ClientRequestMucRoomDiscoCallback callback = new ClientRequestMucRoomDiscoCallback();
			connection.send(discoRoomStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			return callback.getMucRoomOccupants();
		} catch (JaxmppException e) {
			log.error("Failed to request MUC room occupants list", e);
			return Collections.emptyList();
		}
	}

	/**
	 * Builds the domain-only JID department.D from loginJid's domain D, so loginJid must be set.
	 */
	private BareJID getAgentManagerComponentJid() {
		String domain = getLoginJid().getDomain();
		return BareJID.bareJIDInstance(null, String.format("%s.%s", AGENT_MANAGER_COMPONENT_NAME, domain));
	}

	private BareJID getUserManagerComponentJid() {
		String domain = getLoginJid().getDomain();
		return BareJID.bareJIDInstance(null, String.format("%s.%s", USER_MANAGER_COMPONENT_NAME, domain));
	}

	public BareJID createRoster(String rosterName, String mucDomain, String description,
			AgentSchedulerAlgorithm algorithm, List<XmppAccount> accounts, List<Department> departments) {
		try {
			BareJID agentManagerJid = getAgentManagerComponentJid();
			BareJID rosterJid = BareJID.bareJIDInstance(rosterName, agentManagerJid.getDomain());
			IQ createRosterStanza = XmppStanzas.createAddRosterStanza(getLoginJid(),
					getAgentManagerComponentJid(), rosterJid, mucDomain, description, algorithm, accounts, departments);
			CreateRosterStanzaCallback callback = new CreateRosterStanzaCallback();
			log.debug("Sending stanza to create new roster {}", createRosterStanza.getAsString());
			connection.send(createRosterStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("New roster created successfully");
			return callback.getRosterJid();
		} catch (JaxmppException e) {
			log.error("Failed to create new roster", e);
			throw new XmppCreateRosterException("Failed to create new roster", e);
		}
	}

	/**
	 * Returns true only when the answer's roster element has status "deleted"; any other status
	 * gives false. Failures are also reported as XmppCreateRosterException.
	 */
	public boolean deleteRoster(String rosterName) {
		try {
			BareJID agentManagerJid = getAgentManagerComponentJid();
			BareJID rosterJid = BareJID.bareJIDInstance(rosterName, agentManagerJid.getDomain());
			IQ deleteRosterStanza = XmppStanzas.createDeleteRosterStanza(getLoginJid(),
					getAgentManagerComponentJid(), rosterJid);
			DeleteRosterStanzaCallback callback = new DeleteRosterStanzaCallback();
			log.debug("Sending stanza to delete roster {}", deleteRosterStanza.getAsString());
			connection.send(deleteRosterStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Roster deleted successfully");
			return callback.getResult();
		} catch (JaxmppException e) {
			log.error("Failed to delete roster", e);
			throw new XmppCreateRosterException("Failed to delete roster", e);
		}
	}

	/**
	 * Sent directly to rosterJid rather than to the department component; nothing is returned
	 * beyond success.
	 */
	public void changeRosterSchedulerAlgorithm(BareJID rosterJid, AgentSchedulerAlgorithm algorithm) {
		try {
			IQ changeRosterSchedulerAlgorithmStanza = XmppStanzas.createChangeRosterSchedulerAlgorithmStanza(getLoginJid(),
					rosterJid, algorithm);
			ChangeRosterSchedulerAlgorithmCallback callback = new ChangeRosterSchedulerAlgorithmCallback();
			log.debug("Sending stanza to change roster scheduler {}", changeRosterSchedulerAlgorithmStanza.getAsString());
			connection.send(changeRosterSchedulerAlgorithmStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Agent scheduler algorithm changed successfully");
		} catch (JaxmppException e) {
			log.error("Failed to change roster scheduler algorithm", e);
			throw new XmppClientException("Failed to change roster scheduler algorithm", e);
		}
	}

	/**
	 * Sent to the roster JID; returns the integer the callback reads from the current-chats
	 * element of the answer.
	 */
	public int agentLeaveChat(BareJID rosterJid) {
		try {
			IQ leaveChatStanza = XmppStanzas.createAgentLeaveChatStanza(getLoginJid(), rosterJid);
			AgentLeaveChatStanzaCallback callback = new AgentLeaveChatStanzaCallback();
			log.debug("Sending stanza to leave chat {}", leaveChatStanza.getAsString());
			connection.send(leaveChatStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			return callback.getCurrentChats();
		} catch (JaxmppException e) {
			log.error("Agent failed to leave chat", e);
			throw new XmppClientException("Agent failed to leave chat", e);
		}
	}

	/**
	 * Lists the rosters held by the department component. The callback builds the list, which is
	 * empty when the answer has no roster-item.
	 */
	public List<Roster> getRosters() {
		try {
			BareJID agentManagerJid = getAgentManagerComponentJid();
			IQ getRosterListStanza = XmppStanzas.createGetRosterListCommandStanza(getLoginJid(),
					agentManagerJid);
			GetRosterListStanzaCallback callback = new GetRosterListStanzaCallback();
			log.debug("Sending stanza to get roster list {}", getRosterListStanza.getAsString());
			connection.send(getRosterListStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Retrieved list of rosters successfully");
			return callback.getRosters();
		} catch (JaxmppException e) {
			log.error("Failed to get roster list", e);
			throw new XmppClientException("Failed to get the list of rosters", e);
		}
	}

	/**
	 * Blocks until the destroy request has been answered; nothing is returned.
	 */
	public void destroyRoom(BareJID roomJID, String reason) {
		try {
			IQ destroyRoomStanza = XmppStanzas.createDestroyRoomStanza(getLoginJid(), roomJID, reason);
			log.debug("Destroy MUC room stanza: {}", destroyRoomStanza.getAsString());
			DestroyRoomStanzaCallback callback = new DestroyRoomStanzaCallback();
			connection.send(destroyRoomStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
		} catch (JaxmppException e) {
			log.error("Failed to destroy MUC room", e);
			throw new XmppClientException("Failed to destroy MUC room", e);
		}
	}

	/**
	 * Each callback class below extends AbstractAsyncCallback and overrides onSuccessAction to
	 * read its result from the answer into a field. The owning method reads that field through a
	 * getter after awaitTermination and checkException. A field that onSuccessAction never sets
	 * keeps its initial value.
	 */
	private static class DestroyRoomStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("DestroyRoomStanzaCallback stanza {}", responseStanza.getAsString());
		}
	}

	/**
	 * Sends a broadcast to the given address from the loginJid field and returns the id attribute
	 * that the answer carries on its agent-broadcast-message element.
	 */
	public String sendAgentBroadcastMessage(BareJID to, String title, String text, long timestamp, int priority, String agentJid,
											String[] departments) {
		try {
			IQ broadcastMessageStanza = XmppStanzas.createAgentBroadcastMessage(to, loginJid,title, text, timestamp, priority, agentJid,
					departments);
			AgentBroadcastMessageStanzaCallback callback = new AgentBroadcastMessageStanzaCallback();
			log.debug("Sending stanza to add accounts to roster");
			connection.send(broadcastMessageStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Broadcast message sent successfully");
			return callback.getMessageId();
		} catch (JaxmppException e) {
			log.error("Failed to send agent broadcast message to roster", e);
			throw new XmppClientException("Failed to send agent broadcast message to roster", e);
		}
	}

	/**
	 * Adds accounts to an existing roster and blocks until the answer is handled.
	 */
	public void addUsersToRoster(BareJID rosterJid, List<XmppAccount> accounts) {
		try {
			IQ addRosterAccountsStanza = XmppStanzas.createAddNewUsersToRosterStanza(getLoginJid(), rosterJid, accounts);
			AddAccountsToRosterStanzaCallback callback = new AddAccountsToRosterStanzaCallback();
			log.debug("Sending stanza to add accounts to roster");
			connection.send(addRosterAccountsStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("New accounts added to roster successfully");
		} catch (JaxmppException e) {
			log.error("Failed to add new accounts to roster", e);
			throw new XmppClientException("Failed to add new accounts to roster", e);
		}
	}

	/**
	 * Adds departments to an existing roster and blocks until the answer is handled.
	 */
	public void addDepartmentsToRoster(BareJID rosterJid, List<Department> departments) {
		try {
			IQ addRosterDepartmentsStanza = XmppStanzas.createAddNewDepartmentsToRosterStanza(getLoginJid(), rosterJid, departments);
			AddDepartmentsToRosterStanzaCallback callback = new AddDepartmentsToRosterStanzaCallback();
			log.debug("Sending stanza to add departments to roster {}", addRosterDepartmentsStanza.getAsString());
			connection.send(addRosterDepartmentsStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("New departments added to roster");
		} catch (JaxmppException e) {
			log.error("Failed to add new departments to roster", e);
			throw new XmppClientException("Failed to add new departments to roster", e);
		}
	}

	/**
	 * Passes the assignment map to the stanza builder unchanged and blocks until the answer is
	 * handled.
	 */
	public void assignAccountsToDepartment(BareJID rosterJid, Map<String, Set<String>> assignments) {
		try {
			IQ assignAccountsToDepartmentStanza = XmppStanzas.createAssignUsersToDepartmentStanza(getLoginJid(), rosterJid, assignments);
			AssignAccountsToDepartmantStanzaCallback callback = new AssignAccountsToDepartmantStanzaCallback();
			log.debug("Sending stanza to assign department");
			connection.send(assignAccountsToDepartmentStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Assignments processed successfully");
		} catch (JaxmppException e) {
			log.error("Failed to assign accounts to department", e);
			throw new XmppClientException("Failed to assign accounts to department", e);
		}
	}

	/**
	 * Sends the accept or reject answer for offerId and waits for the resulting OfferStatus,
	 * parsed from the status child of the answer's offer element.
	 */
	public OfferStatus respondToAgentOffer(final BareJID rosterJid, final OfferAction offerAction, final String offerId)
		throws XmppClientException {
		try {
			final IQ offerResponseStanza = XmppStanzas.createAgentAcceptOrRejectOfferStanza(rosterJid, getLoginJid(),
				offerAction, offerId);
			final AgentOfferStatusCallback callback = new AgentOfferStatusCallback();
			log.debug("Sending stanza to respond to offer");
			connection.send(offerResponseStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Offer action completed successfully");
			return callback.getOfferStatus();
		} catch (JaxmppException e) {
			log.error("Failed to process offer action", e);
			throw new XmppClientException("Failed to process offer action", e);
		}
	}

	/**
	 * Sends the same stanza as respondToAgentOffer but without a callback and returns right after
	 * the send. offerAction still decides accept or reject, and no status comes back.
	 */
	public void agentAcceptOffer(final BareJID rosterJid, final OfferAction offerAction, final String offerId)
		throws XmppClientException {
		try {
			final IQ offerResponseStanza = XmppStanzas.createAgentAcceptOrRejectOfferStanza(rosterJid, getLoginJid(),
				offerAction, offerId);
			log.debug("Sending stanza to respond to offer");
			connection.send(offerResponseStanza);
		} catch (JaxmppException e) {
			log.error("Failed to process offer action", e);
			throw new XmppClientException("Failed to process offer action", e);
		}
	}

	/**
	 * Sends presence to the roster with an optional chat limit and does not wait for an answer.
	 */
	public void changeAgentPresence(final BareJID rosterJid,
									final tigase.jaxmpp.core.client.xmpp.stanzas.Presence.Show presence, final Integer maxChats) {
		try {
			final tigase.jaxmpp.core.client.xmpp.stanzas.Presence presenceStanza =
					XmppStanzas.createAgentChangePresenceStanza(getLoginJid(), rosterJid, presence, maxChats);
			connection.send(presenceStanza);
		} catch (JaxmppException e) {
			log.error("Failed to update presence", e);
			throw new XmppClientException("Failed to update presence", e);
		}
	}

	/**
	 * Sends an unavailable presence for nickname in roomJid without waiting.
	 */
	public void sendUserUnavailablePresence(BareJID roomJid, String nickname) {
		try {
			final tigase.jaxmpp.core.client.xmpp.stanzas.Presence presenceStanza =
				XmppStanzas.createUnavailablePresenceStanza(getLoginJid(), roomJid, nickname);
			connection.send(presenceStanza);
		} catch (JaxmppException e) {
			log.error("Failed to update presence", e);
			throw new XmppClientException("Failed to update presence", e);
		}
	}

	/**
	 * Asks the roster to offer the client's chat to an agent while excluding exceptAgentJid, and
	 * returns the id from the invite-agent/offer element of the answer.
	 */
	public String inviteAgent(final BareJID rosterJid, final BareJID agentJid, final JID clientJid,
							  final BareJID roomJid, final String clientId, final String sessionId,
							  final String department, final BareJID exceptAgentJid)
		throws XmppClientException {
		try {
			final IQ inviteAgentStanza = XmppStanzas.createInviteAgentStanza(rosterJid, agentJid, getLoginJid(), clientJid,
							roomJid, clientId, sessionId, department, exceptAgentJid);
			final InviteAgentStanzaCallback callback = new InviteAgentStanzaCallback();
			log.debug("Sending stanza to invite agent");
			connection.send(inviteAgentStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Invite agent action completed successfully");
			return callback.getOfferId();
		} catch (JaxmppException e) {
			log.error("Failed to invite agent", e);
			throw new XmppClientException("Failed to invite agent", e);
		}
	}

	/**
	 * Same invite, without an excluded agent.
	 */
	public String inviteAgent(final BareJID rosterJid, final BareJID agentJid, final JID clientJid,
							  final BareJID roomJid, final String clientId, final String sessionId,
							  final String department)
		throws XmppClientException {
		try {
			final IQ inviteAgentStanza = XmppStanzas.createInviteAgentStanza(rosterJid, agentJid, getLoginJid(), clientJid,
				roomJid, clientId, sessionId, department);
			final InviteAgentStanzaCallback callback = new InviteAgentStanzaCallback();
			log.debug("Sending stanza to invite agent");
			connection.send(inviteAgentStanza, callback);
			log.debug("Waiting for request to terminate");
			callback.awaitTermination();
			log.debug("Response received");
			callback.checkException();
			log.debug("Invite agent action completed successfully");
			return callback.getOfferId();
		} catch (JaxmppException e) {
			log.error("Failed to invite agent", e);
			throw new XmppClientException("Failed to invite agent", e);
		}
	}

	/**
	 * Returns the user-registered attribute parsed with Boolean.valueOf: "true" in any letter case
	 * gives true, and a missing attribute or any other text gives false.
	 */
	public boolean checkUserAccount(final String userJid)
		throws XmppClientException {
		try {
			BareJID userManagerJid = getUserManagerComponentJid();
			IQ requestCheckUserAccountStanza =
					XmppStanzas.createCheckUserAccountStanza(userManagerJid, getLoginJid(), userJid);
			log.debug("Request check user account stanza: {}", requestCheckUserAccountStanza.getAsString());
			ClientRequestUserCheckAccountCallback callback = new ClientRequestUserCheckAccountCallback();
			connection.send(requestCheckUserAccountStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			return callback.isRegistered();
		} catch (JaxmppException e) {
			log.error("Failed to request check user account", e);
			throw new XmppClientException("Failed to request check user account", e);
		}
	}

	/**
	 * states and canHandleMoreChats are filters for the stanza builder; the callback builds one
	 * Agent for each agent element in the answer.
	 */
	public List<Agent> getRosterAgents(final BareJID rosterJid, Set<AgentState> states, Boolean canHandleMoreChats)
		throws XmppClientException {
		try {
			IQ getRosterAgentListStanza = XmppStanzas.createListRosterAgentsStanza(rosterJid, getLoginJid(), states, canHandleMoreChats);
			log.debug("Get roster agents stanza: {}", getRosterAgentListStanza.getAsString());
			GetRosterAgentsListCallback callback = new GetRosterAgentsListCallback();
			connection.send(getRosterAgentListStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			return callback.getAgents();
		} catch (JaxmppException e) {
			log.error("Failed to get list of roster agents", e);
			throw new XmppClientException("Failed to get list of roter agents", e);
		}
	}

	/**
	 * Returns the raw canceled attribute of the answer's offer-cancel element, or null when that
	 * attribute is absent.
	 */
	public String cancelAgentOffer(final BareJID rosterJid, final String offerId) {
		try {
			final IQ cancelOfferStanza = XmppStanzas.createCancelOfferStanza(rosterJid, getLoginJid(), offerId);
			final CancelOfferStanzaCallback callback = new CancelOfferStanzaCallback();
			log.debug("Sending stanza to cancel offer");
			connection.send(cancelOfferStanza, callback);
			callback.awaitTermination();
			callback.checkException();
			log.debug("Cancel agent offer completed successfully");
			return callback.getCanceled();
		} catch (JaxmppException e) {
			log.error("Failed to cancel agent offer", e);
			throw new XmppClientException("Failed to cancel agent offer", e);
		}
	}

	/**
	 * Acknowledges a room message by sending a delivery-status message into the same room.
	 * Messages without an id are skipped, and XMLException or JaxmppException is only logged, not
	 * rethrown.
	 */
	public void sendDeliveryStatus(Message message, DeliveryStatus deliveryStatus, BareJID roomJid) {
		try {
			final String messageId = message.getId();
			if (!Strings.isNullOrEmpty(messageId)) {
				final Message deliveryStatusStanza = XmppStanzas
						.createDeliveryStatusStanza(messageId, deliveryStatus, getLoginJid(), roomJid);
				log.debug("Sending delivery status stanza : {}", deliveryStatusStanza.getAsString());
				sendMucMessage(roomJid, deliveryStatusStanza);
			}
		} catch (XMLException e) {
			log.error("Failed to get ID for message {}", message, e);
		} catch (JaxmppException e) {
			log.error("Failed to send delivery status for message {}", message, e);
		}
	}

	private static class AgentLeaveChatStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		private int currentChats;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			// The element is found by name in the agent-manager namespace, and its text must be a
			// decimal integer for parseInt.
			currentChats =
					Integer.parseInt(responseStanza.getChildrenNS("current-chats", "mimetro:touch:agent-manager").getValue());
		}

		public int getCurrentChats() {
			return currentChats;
		}
	}

	private static class InviteAgentStanzaCallback extends AbstractAsyncCallback {

		private final Logger log = LoggerFactory.getLogger(getClass());
		private String offerId;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			// Path: invite-agent in the agent-manager namespace, then its first offer child, then
			// that child's id attribute.
			offerId = responseStanza.getChildrenNS("invite-agent", "mimetro:touch:agent-manager")
				.getFirstChild("offer").getAttribute("id");
		}

		public String getOfferId() {
			return offerId;
		}
	}

	private static class CancelOfferStanzaCallback extends AbstractAsyncCallback {

		private final Logger log = LoggerFactory.getLogger(getClass());
		private String canceled;

		@Override
		public void onSuccessAction(final Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			canceled = responseStanza.getChildrenNS("offer-cancel", "mimetro:touch:agent-manager").getAttribute("canceled");
		}

		public String getCanceled() {
			return canceled;
		}
	}

	private static class AgentOfferStatusCallback extends AbstractAsyncCallback {

		private final Logger log = LoggerFactory.getLogger(getClass());
		private OfferStatus offerStatus;

		@Override
		public void onSuccessAction(final Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			// OfferStatus.fromString maps the text of the offer element's status child.
			offerStatus = OfferStatus.fromString(responseStanza.getChildrenNS("offer", "mimetro:touch:agent-manager")
				.getFirstChild("status").getValue());
		}

		public OfferStatus getOfferStatus() {
			return offerStatus;
		}
	}

	private static class AssignAccountsToDepartmantStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
		}
	}

	private static class AddDepartmentsToRosterStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
		}
	}

	private static class AddAccountsToRosterStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
		}
	}

	private static class GetRosterListStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		/**
		 * Starts empty, so an answer without roster-item elements yields an empty list.
		 */
		private List<Roster> rosters = new ArrayList<>();

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			List<Element> rosterItems = responseStanza.getChildrenNS("roster", "mimetro:touch:agent-manager")
					.getChildren("roster-item");
			for (Element rosterItem : rosterItems) {
				// name and muc-domain are read without null checks, so each roster-item is
				// expected to carry both; description is optional and stays null when absent.
				BareJID rosterJid = BareJID.bareJIDInstance(rosterItem.getFirstChild("name").getValue());
				String mucDomain = rosterItem.getFirstChild("muc-domain").getValue();
				String description = null;
				final Element descElement = rosterItem.getFirstChild("description");
				if (descElement != null) {
					description = descElement.getValue();
				}
				rosters.add(new Roster(rosterJid, description, mucDomain));
			}
		}

		public List<Roster> getRosters() {
			return rosters;
		}
	}

	private static class AgentBroadcastMessageStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		private String messageId;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			// Looks the child up without a namespace, unlike most callbacks here.
			messageId = responseStanza.getFirstChild("agent-broadcast-message").getAttribute("id");
		}

		public String getMessageId() {
			return messageId;
		}
	}

	private static class ChangeRosterSchedulerAlgorithmCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
		}
	}

	private static class CreateRosterStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		private BareJID rosterJid;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			// The returned roster JID comes from the name child of the answer's roster element.
			rosterJid = BareJID.bareJIDInstance(responseStanza.getChildrenNS("roster", "mimetro:touch:agent-manager")
					.getFirstChild("name").getValue());
		}

		public BareJID getRosterJid() {
			return rosterJid;
		}
	}

	private static class DeleteRosterStanzaCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		private boolean result;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Response stanza {}", responseStanza.getAsString());
			final String status = responseStanza.getChildrenNS("roster", "mimetro:touch:agent-manager")
					.getAttribute("status");
			// Comparing from the literal side means a missing status attribute gives false instead
			// of throwing.
			result = "deleted".equals(status);
		}

		public boolean getResult() {
			return result;
		}
	}

	private static class ClientRequestMucRoomCallback extends AbstractAsyncCallback {

		private Logger log = LoggerFactory.getLogger(getClass());
		private BareJID dynamicRoomJid;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.info("User successfully requested MUC room {}", responseStanza.getAsString());
			// Read from an attribute of the answer stanza itself, not from a child element.
			dynamicRoomJid = BareJID.bareJIDInstance(responseStanza.getAttribute("dynamicRoomJid"));
			log.info("Generated dynamic room JID is {}", dynamicRoomJid);
		}

		public BareJID getDynamicRoomJid() {
			return dynamicRoomJid;
		}
	}

	private static class ClientRequestMucRoomDiscoCallback extends AbstractAsyncCallback {

		private Logger log = LoggerFactory.getLogger(getClass());
		private List<MucRoomOccupant> mucRoomOccupants;

		/**
		 * Each child of the answer's first child element becomes one MucRoomOccupant, built from
		 * its name and jid attributes.
		 */
		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.info("User successfully requested MUC disco info {}", responseStanza.getAsString());

			// An element whose attributes cannot be read maps to null instead of aborting the
			// whole list.
			Function<Element, MucRoomOccupant> converter = e -> {
				try {
					return new MucRoomOccupant(e.getAttribute("name"), JID.jidInstance(e.getAttribute("jid")));
				} catch (XMLException ex){
					log.error("Error convert xml element of muc room item", ex.getMessage());
					return null;
				}
			};

			// Function apply for null for error elements, collect to list.
			mucRoomOccupants = responseStanza.getFirstChild().getChildren().stream().map(converter)
					.collect(Collectors.toList());
			log.info("MucRoomItems count {}", mucRoomOccupants.size());
		}

		public List<MucRoomOccupant> getMucRoomOccupants() {
			return mucRoomOccupants;
		}
	}

	/**
	 * Reads the text of the answer's result child and maps it through
	 * AgentInviteStatus.fromString.
	 */
	private static final class InviteAgentCallback extends AbstractAsyncCallback {
		private final Logger log = LoggerFactory.getLogger(getClass());
		private AgentInviteStatus status;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.info("Response stanza for invite agent {}", responseStanza.getAsString());
			String statusStr = responseStanza.getFirstChild("result").getValue();
			status = AgentInviteStatus.fromString(statusStr);
		}

		public AgentInviteStatus getStatus() {
			return status;
		}
	}

	/**
	 * Logs every received stanza at debug level. Each call adds a new handler that is not kept, so
	 * it cannot be passed to removeHandler.
	 */
	public void addStanzaReceivedHandler() {
		connection.getEventBus().addHandler(Connector.StanzaReceivedHandler.StanzaReceivedEvent.class,
				(Connector.StanzaReceivedHandler) (sessionObject, stanza) -> {
			try {
				log.debug(stanza.getAsString());
			} catch (XMLException e) {
				log.error(e.getMessage(), e);
			}
		});
	}

	/**
	 * True only in the connected state; a client that is still connecting counts as not connected.
	 */
	public boolean isConnected() {
		return getConnectionState() == Connector.State.connected;
	}

	private static class ClientRequestUserCheckAccountCallback extends AbstractAsyncCallback {

		private Logger log = LoggerFactory.getLogger(getClass());
		/**
		 * Keeps the default false when onSuccessAction does not run.
		 */
		private boolean registered = false;

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.info("User account successfully checked {}", responseStanza.getAsString());
			registered = Boolean.valueOf(responseStanza.getAttribute("user-registered"));
			log.info("User account is {}", registered ? "registered" : "absent");
		}

		public boolean isRegistered() {
			return registered;
		}
	}

	private static class GetRosterAgentsListCallback extends AbstractAsyncCallback {
		private Logger log = LoggerFactory.getLogger(getClass());
		private List<Agent> agents = new ArrayList<>();

		@Override
		public void onSuccessAction(Stanza responseStanza) throws JaxmppException {
			log.debug("Roster agents list successfully retrieved {}", responseStanza.getAsString());
			// The roster element's text is used as the roster JID and each agent element's text as
			// the agent JID. The status attribute goes through AgentState.fromString.
			Element rosterElement = responseStanza.getFirstChild("roster");
			String rosterJid = rosterElement.getValue();
			List<Element> agentElements = rosterElement.getFirstChild("agents").getChildren("agent");
			for (Element agentElement : agentElements) {
				Agent agent = new Agent(agentElement.getValue(), rosterJid, null);
				agent.setState(AgentState.fromString(agentElement.getAttribute("status")));
				agents.add(agent);
			}
		}

		public List<Agent> getAgents() {
			return agents;
		}
	}
}
