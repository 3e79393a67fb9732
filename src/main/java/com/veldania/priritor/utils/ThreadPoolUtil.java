/*
 * Shares one cached thread pool. It reuses an idle thread when there is one, starts a new thread
 * otherwise, and ends threads left idle for 60 seconds.
 */
package com.veldania.priritor.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。计步线程会一直运行，所以每个任务有自己的线程，空闲线程会被回收
 */
public class ThreadPoolUtil {

	private static final ThreadPoolUtil instance = new ThreadPoolUtil();

	/**
	 * The pool has no upper bound: it grows with the number of tasks running at the same time.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadPoolUtil getInstance() {
		return instance;
	}

	public void execute(Runnable r) {
		pool.execute(r);
	}

}
