/*
 * Runs queued Runnables on new threads, at most MAX_CONNECTIONS at once. push queues a task and
 * starts the oldest queued one if a slot is free. A slot frees only when the task's owner calls
 * didComplete, which also starts the next queued task, so a task that never calls it holds its
 * slot.
 */
package com.lorbevio.sdk.util;

import java.util.ArrayList;

public class ConnectionManager {

	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance;
	private ArrayList<Runnable> activeRun;
	private ArrayList<Runnable> queueRun;

	public ConnectionManager() {
		super();
		activeRun = new ArrayList<Runnable>();
		queueRun = new ArrayList<Runnable>();
	}

	/**
	 * 单例。
	 */
	public static ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queueRun.add(runnable);
		if(activeRun.size() < MAX_CONNECTIONS) {
			startNext();
		}
	}

	private void startNext() {
		synchronized (this) {
			if (!queueRun.isEmpty() && queueRun.size() > 0) {
				Runnable run = queueRun.get(0);
				queueRun.remove(0);
				activeRun.add(run);
				// start new run
				Thread thread = new Thread(run);
				thread.start();
			}
		}
	}

	public synchronized void didComplete(Runnable run) {
		activeRun.remove(run);
		startNext();
	}

}
