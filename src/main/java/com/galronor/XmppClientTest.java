/*
 * Stresses connecting and disconnecting against one XMPP server from 500 threads at once. Each
 * thread loops on tryConnect forever, and every call builds a fresh config and client. All the
 * clients share one fixed pool of 100 threads, and each is disconnected in finally. A construction
 * or connect failure is logged and rethrown out of the loop. The default uncaught handler then
 * exits the JVM with status -1, so the run ends only on the first error.
 */
package com.galronor;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Perfomance and fidelity tests for Tigase XMPP client.
 * Many threads keep connecting to and disconnecting from the XMPP server,
 * any error ends the test.
 */
public class XmppClientTest {

	private static final Logger LOG = LoggerFactory.getLogger(XmppClientTest.class);
	private static final String XMPP_HOST = "qa-xmpp.labs.example";
	private static final String XMPP_DOMAIN = "labs.example";
	private static final int XMPP_PORT = 5222;
	private static final int XMPP_RECONNECT_INTERVAL = 30000;
	private static final String CLIENT_JID = "qabot5@" + XMPP_DOMAIN;
	private static final String PASSWORD = "<password>";
	private static final int N_THREADS = 500;
	private static Executor xmppClientExecutor = MoreExecutors.getExitingExecutorService(
			(ThreadPoolExecutor) Executors.newFixedThreadPool(100));

	public static void main(String[] args) {
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			LOG.error("Test failed with error", e);
			System.exit(-1);
		});

		for (int i = 0; i < N_THREADS; i++) {
			// Plain non-daemon threads keep the process running after main returns.
			new Thread(() -> {
				while (true) {
					tryConnect();
				}
			}).start();
		}
	}

	public static void tryConnect() {
		XmppClient xmppClient = null;
		XmppClientConfigBean xmppClientConfigBean = new XmppClientConfigBean();
		xmppClientConfigBean.setHost(XMPP_HOST);
		xmppClientConfigBean.setPort(XMPP_PORT);
		xmppClientConfigBean.setXmppDomain(XMPP_DOMAIN);
		xmppClientConfigBean.setReconnectInterval(XMPP_RECONNECT_INTERVAL);
		xmppClientConfigBean.setConnectRetryCount(5);
		xmppClientConfigBean.setConnectRetrySleepTimeMs(2000);
		try {
			xmppClient = new XmppClient(xmppClientConfigBean, CLIENT_JID, UUID.randomUUID().toString(),
													PASSWORD, xmppClientExecutor);
			xmppClient.connect();
		} catch (Exception e) {
			LOG.error("Error in tryConnect!", e);
			throw e;
		} finally {
			if (xmppClient != null)
				try {
					xmppClient.disconnect();
				} catch (Exception ignored) {}
		}
	}
}
