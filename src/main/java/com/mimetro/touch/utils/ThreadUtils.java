/*
 * Thread helpers: a sleep that restores the interrupt flag instead of throwing, and a repeating
 * task that a shared single-thread scheduler cancels after a fixed delay.
 */
package com.mimetro.touch.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

	/**
	 * One shared thread runs the cancellation timers for every call to
	 * scheduleAtFixedRateAndCancelAfter.
	 */
	private static final ScheduledExecutorService SCHEDULED_EXECUTOR_SERVICE = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());

	public static void sleepSafe(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The sleep ends early, and setting the flag again lets code further up the stack
			// still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	public static ScheduledFuture<?> scheduleAtFixedRateAndCancelAfter(ScheduledExecutorService executorService,Runnable command,
																	   long initialDelay, long period, long cancelAfter,
																	   TimeUnit timeUnit){
		ScheduledFuture<?> scheduledFuture = executorService.scheduleAtFixedRate(command, initialDelay, period, timeUnit);
		// cancelAfter counts from this call. With initialDelay 0, period 10 and cancelAfter 35
		// seconds, runs start at 0, 10, 20 and 30 before cancel(true), which also interrupts a run
		// in progress.
		SCHEDULED_EXECUTOR_SERVICE.schedule(() -> scheduledFuture.cancel(true), cancelAfter, timeUnit);
		return scheduledFuture;
	}

}
