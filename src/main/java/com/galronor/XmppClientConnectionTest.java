/*
 * Opens a configurable number of XMPP sessions at once, by default 2000, and holds them open until
 * a console line is typed. main queues one tryConnect task per session on an unbounded pool. Each
 * task builds its own config, connects a client that runs on a second shared pool, and bumps a
 * shared counter once connect returns. main polls that counter until it reaches the target. Any
 * exception escaping a task reaches the default uncaught handler, which logs it and ends the whole
 * process with status -1.
 */
package com.galronor;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.utils.ThreadUtils;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perfomance and fidelity tests for Tigase XMPP client.
 * It opens many connection to the server and reprot any errors encountered
 * during them.
 */
public class XmppClientConnectionTest {

	private static final Logger LOG = LoggerFactory.getLogger(XmppClientTest.class);
	private static final String XMPP_HOST = "qa-xmpp.labs.example";
	private static final String XMPP_DOMAIN = "labs.example";
	private static final int XMPP_PORT = 5222;
	private static final int XMPP_RECONNECT_INTERVAL = 30000;
	private static final String CLIENT_JID = "qabot5@" + XMPP_DOMAIN;
	private static final String PASSWORD = "<password>";
	/**
	 * Not final because main may replace it from the first argument. It must be set before tasks
	 * are queued, since waitForConnections compares the counter against it.
	 */
	private static int N_CONNECTIONS = 2000;
	private static final AtomicInteger CURRENT_CONNECTIONS = new AtomicInteger();
	/**
	 * Guava's exiting executor runs on daemon threads, so these pools alone do not keep the JVM
	 * alive. The cast is needed because that method takes a ThreadPoolExecutor.
	 */
	private static Executor xmppClientExecutor = MoreExecutors.getExitingExecutorService(
			(ThreadPoolExecutor) Executors.newCachedThreadPool());
	private static Executor connectExecutor = MoreExecutors.getExitingExecutorService(
			(ThreadPoolExecutor) Executors.newCachedThreadPool());

	public static void main(String[] args) {
		if (args.length > 0) {
			N_CONNECTIONS = Integer.parseInt(args[0]);
		}
		LOG.info("Spawning {} XMPP connections", N_CONNECTIONS);

		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			LOG.error("Test failed with error", e);
			System.exit(-1);
		});

		for (int i = 0; i < N_CONNECTIONS; i++)
			connectExecutor.execute(XmppClientConnectionTest::tryConnect);
		waitForConnections();
		LOG.info("All connections established! Press any key for exit.");
		new Scanner(System.in).nextLine();
	}

	public static void waitForConnections() {
		while (CURRENT_CONNECTIONS.get() != N_CONNECTIONS) {
			ThreadUtils.sleepSafe(100);
		}
	}

	public static void tryConnect() {
		XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
		xmppClientConfigBean.setHost(XMPP_HOST);
		xmppClientConfigBean.setPort(XMPP_PORT);
		xmppClientConfigBean.setXmppDomain(XMPP_DOMAIN);
		xmppClientConfigBean.setReconnectInterval(XMPP_RECONNECT_INTERVAL);
		xmppClientConfigBean.setConnectRetryCount(5);
		xmppClientConfigBean.setConnectRetrySleepTimeMs(2000);
		try {
			XmppClient xmppClient = new XmppClient(xmppClientConfigBean, CLIENT_JID, UUID.randomUUID().toString(),
													PASSWORD, xmppClientExecutor);
			xmppClient.connect();
			// Reached only when connect returns normally, so the counter reaches the target only
			// if every session connected.
			CURRENT_CONNECTIONS.incrementAndGet();
		} catch (Exception e) {
			LOG.error("Error in tryConnect!", e);
			throw e;
		}
	}
}
