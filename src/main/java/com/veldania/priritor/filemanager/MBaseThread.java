/*
 * One HandlerThread, started when the class loads, shared for background work.
 */
package com.veldania.priritor.filemanager;

import android.os.HandlerThread;

/** 共享的 IO 线程 */
public class MBaseThread {

	public static final HandlerThread handlerThread = new HandlerThread("MBaseThread");

	static {
		handlerThread.start();
	}
}
