package com.mimetro.touch.tbot.xmpp.pool;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Generic pool. Implementations of pools must be thread-safe.
 */
public abstract class Pool<T> {

	/**
	 * Lock-free queue, so poll and add are safe from many threads at once; poll returns null when
	 * empty.
	 */
	protected Queue<T> pool = new ConcurrentLinkedQueue<>();

	/**
	 * Acquire an object from the pool
	 *
	 * @return from the pool
	 */
	public abstract T acquire();

	/**
	 * Releases the object and returns it to the pool
	 *
	 * @param m object to release
	 */
	public abstract void release(T m);
}
