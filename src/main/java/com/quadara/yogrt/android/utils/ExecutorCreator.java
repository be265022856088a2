/*
 * Hands out shared executors, a cached thread pool and a single-thread executor. Each is created
 * lazily with a double-checked lock and created again if it has been shut down.
 */
package com.quadara.yogrt.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorCreator {
	public static ExecutorService mExecutor;
	public static ExecutorService mSingleExecutor;

	public static ExecutorService getExecutor() {

		if (mExecutor == null || mExecutor.isShutdown()) {
			synchronized (ExecutorCreator.class) {
				if (mExecutor == null || mExecutor.isShutdown()) {
					mExecutor = Executors
							.newCachedThreadPool();
				}
			}
		}
		return mExecutor;
	}

	/**
	 * Returns a new executor on every call; the name is not used.
	 */
	public static ExecutorService createSingleExecutor(String name) {
		return Executors.newSingleThreadExecutor();
	}

	public static ExecutorService getSingleExecutor(String name) {
		if (mSingleExecutor == null || mSingleExecutor.isShutdown()) {
			// Locks on ExecutorService.class, a different monitor from the one getExecutor uses.
			synchronized (ExecutorService.class) {
				if (mSingleExecutor == null || mSingleExecutor.isShutdown()) {
					mSingleExecutor = Executors.newSingleThreadExecutor();
				}
			}

		}
		return mSingleExecutor;
	}
}
