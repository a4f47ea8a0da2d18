/*
 * Keeps a queue of connected XMPP clients, inherited from Pool, that a background task started by
 * the constructor tries to fill with xmppCount clients. acquire takes a queued client, or connects
 * a new one when the queue is empty or the taken client is no longer connected. release puts a
 * client back while the queue holds fewer than xmppCount clients and disconnects it otherwise. One
 * fixed-size executor runs the filling task and is also handed to every client. shutdown empties
 * the queue and disconnects whatever was still queued.
 */
package com.mimetro.touch.tbot.xmpp.pool;

import com.mimetro.touch.tbot.config.XmppClientConfigBean;
import com.mimetro.touch.tbot.exception.CouldNotObtainXmppConnectionException;
import com.mimetro.touch.tbot.xmpp.XmppClient;
import com.mimetro.touch.tbot.xmpp.XmppClientException;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Xmpp Pool providing mechanisms for acquisition and release of XMPP clients.
 */
public class XmppPool extends Pool<XmppClient> {

	private final Logger log = LoggerFactory.getLogger(getClass());

	private final XmppClientConfigBean xmppClientConfigBean;
	private final int xmppCount;
	private Executor xmppClientExecutor;
	private final Object lock = new Object();

	/**
	 * Creates a new pool of connected clients.
	 *
	 * @param xmppClientConfig  xmppClientConfig
	 * @param xmppClientsNumber maximum number of clients, inflated on startup
	 */
	public XmppPool(XmppClientConfigBean xmppClientConfig, final int xmppClientsNumber) {
		this.xmppClientConfigBean = xmppClientConfig;
		this.xmppCount = xmppClientsNumber;
		int executorThreadsCount = xmppClientConfig.getExecutorThreadsCount();
		// The cast relies on newFixedThreadPool returning a ThreadPoolExecutor; Guava's exiting
		// wrapper uses daemon threads and a shutdown hook, so these threads do not keep the JVM
		// running.
		this.xmppClientExecutor = MoreExecutors.getExitingExecutorService((ThreadPoolExecutor) Executors.newFixedThreadPool(executorThreadsCount));
		log.info("Number of XMPP client executor threads: {}", executorThreadsCount);

		// A failed connection is logged and the loop goes on, so the queue can end up with fewer
		// than xmppCount clients; acquire makes up for this by connecting on demand.
		Runnable inflate = () -> {
			log.info("Inflating pool");
			for (int i = 0; i < xmppCount; i++) {
				try {
					XmppClient xmppClient = createXmppClient();
					pool.add(xmppClient);
					log.info("Xmpp client is added to the pool");
				} catch (Exception e) {
					log.error("Error adding client to the pool", e);
				}
			}
		};

		// Filling runs asynchronously, so an acquire right after construction may find the queue
		// empty and connect a client itself.
		xmppClientExecutor.execute(inflate);
	}

	/**
	 * Acquire an object from the pool
	 *
	 * @return client from pool
	 */
	@Override
	public XmppClient acquire() {
		XmppClient xmppClient = pool.poll();
		if (xmppClient == null) {
			log.info("Pool is empty");
			return createXmppClient();
		}
		// A queued client that has lost its connection is dropped, not returned to the queue, and
		// a fresh one is connected in its place.
		return xmppClient.isConnected() ? xmppClient : createXmppClient();
	}

	/**
	 * Releases the object and returns it to the pool
	 *
	 * @param xmppClient client to release
	 */
	@Override
	public void release(XmppClient xmppClient) {
		// The lock makes the size check and the add one step among releasing threads; with
		// xmppCount 3 and 3 clients queued, the released client is disconnected instead.
		synchronized (lock) {
			if (this.pool.size() < xmppCount) {
				this.pool.add(xmppClient);
			} else {
				log.info("Exceeded pool size. Close xmpp client.");
				xmppClient.disconnect();
			}
		}
	}

	/**
	 * Any exception from connect becomes CouldNotObtainXmppConnectionException, which acquire
	 * passes straight to its caller.
	 */
	private XmppClient createXmppClient() {
		XmppClient xmppClient = new XmppClient(xmppClientConfigBean, xmppClientExecutor);
		try {
			xmppClient.connect();
			log.info("Xmpp client connected");
			return xmppClient;
		} catch (Exception e) {
			log.error("Xmpp client connection error");
			throw new CouldNotObtainXmppConnectionException("Could not obtain xmpp connection");
		}
	}

	/**
	 * Only queued clients are reached; clients currently acquired are not in the queue and are
	 * left as they are.
	 */
	public void shutdown() {
		while (true) {
			XmppClient xmppClient = pool.poll();
			if (xmppClient == null) {
				break;
			}
			if (xmppClient.isConnected()) {
				try {
					xmppClient.disconnect();
				} catch (XmppClientException e) {
					log.error(e.getMessage());
				}
			}
		}
	}

}
