/*
 * Gives each thread created for the task pool a numbered, recognisable name.
 */
package com.alnovio.gaitsdk.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the task pool's threads.
 */
final class WorkerThreadFactory implements ThreadFactory {
	/**
	 * Starts at 1, so the first thread is "GaitSdk-worker-1". The counter is atomic so concurrent
	 * newThread calls never reuse a number.
	 */
	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "GaitSdk-worker-" + count.getAndIncrement());
	}
}
