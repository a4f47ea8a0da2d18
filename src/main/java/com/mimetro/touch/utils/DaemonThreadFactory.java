package com.mimetro.touch.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Threads from the default factory, marked as daemons so they never keep the JVM alive.
 */
public class DaemonThreadFactory implements ThreadFactory {

	private final ThreadFactory threadFactory = Executors.defaultThreadFactory();

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = threadFactory.newThread(runnable);
		thread.setDaemon(true);
		return thread;
	}
}
