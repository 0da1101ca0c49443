/*
 * Lazily creates two process-wide executors: a cached pool that grows for parallel work, and a
 * single-thread executor that runs tasks one at a time in submission order. Both getters are
 * synchronized, so concurrent first calls share one instance.
 */
package com.lorlarix.jianlong.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared thread pools, created on first use.
 */
public class ThreadPoolManager {
	private static ExecutorService cachedThreadPool;
	private static ExecutorService singleThreadExecutor;

	public synchronized static ExecutorService getCachedThreadPool() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}

	public synchronized static ExecutorService getsingleThreadExecutor() {
		if (singleThreadExecutor == null) {
			singleThreadExecutor = Executors.newSingleThreadExecutor();
		}
		return singleThreadExecutor;
	}
}
