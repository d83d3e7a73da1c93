/*
 * Holds a shared fixed-size thread pool for running HTTP tasks. getInstance creates the executor
 * on first use with MAXNUM_HTTP_TASK threads. submit quietly drops tasks while no executor exists.
 * clear shuts the current executor down, which lets already submitted tasks finish, and replaces
 * it with a new one.
 */
package com.garrirel.http;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpTaskPool {
	public static final String TAG = HttpTaskPool.class.getSimpleName();
	/**
	 * Starts with a pool size of 5 threads.
	 */
	public static HttpTaskPool instance = new HttpTaskPool();
	/**
	 * Read only when an executor is created, so a change applies from the next clear.
	 */
	public static int MAXNUM_HTTP_TASK = 5;

	public static int getMAXNUM_HTTP_TASK() {
		return HttpTaskPool.MAXNUM_HTTP_TASK;
	}

	public static void setMAXNUM_HTTP_TASK(int mAXNUM_HTTP_TASK) {
		MAXNUM_HTTP_TASK = mAXNUM_HTTP_TASK;
	}

	public HttpTaskPool() {
	}

	private ExecutorService executorService;

	private void initHttpTaskPool() {
		this.setExecutorService(Executors.newFixedThreadPool(MAXNUM_HTTP_TASK));
	}

	/**
	 * The first call creates the pool; later calls share it.
	 */
	public static HttpTaskPool getInstance() {
		if (instance.executorService == null) {
			instance.initHttpTaskPool();
		}
		return instance;
	}

	/**
	 * A task is dropped without notice when this object has no executor, for example when it was
	 * built with the constructor rather than through getInstance.
	 */
	public void submit(Runnable runTask) {
		if (executorService != null) {
			executorService.submit(runTask);
		}
	}

	/**
	 * The replacement pool is always assigned to the shared instance, even when clear is called on
	 * another object.
	 */
	public void clear() {
		if (executorService != null) {
			try {
				executorService.shutdown();
			} catch (Exception e) {
				Log.d(TAG, "clear executorService exception!");
			}
			instance.initHttpTaskPool();
		}
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}
}
