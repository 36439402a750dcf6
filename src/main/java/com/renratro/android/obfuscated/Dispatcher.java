/*
 * Holds dispatch settings and state: defaults of 64 and 5 for maxRequests and maxRequestsPerHost,
 * an optional executor, and three deques for ready, running async and running sync calls.
 */
package com.renratro.android.obfuscated;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;

public final class Dispatcher
{
	public int maxRequests = 64;
	public int maxRequestsPerHost = 5;

	public ExecutorService executorService;

	public final Deque<Object> readyAsyncCalls = new ArrayDeque<>();

	public final Deque<Object> runningAsyncCalls = new ArrayDeque<>();

	public final Deque<Object> runningSyncCalls = new ArrayDeque<>();

	public Dispatcher(ExecutorService executorService)
	{
		this.executorService = executorService;
	}

	/**
	 * This constructor leaves executorService null.
	 */
	public Dispatcher()
	{
	}
}
