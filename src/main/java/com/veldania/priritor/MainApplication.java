/*
 * Keeps a static reference to the application for code without a Context, initializes the image
 * loader with default settings, and chains a crash logger in front of whatever default
 * uncaught-exception handler was set before.
 */
package com.veldania.priritor;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.veldania.priritor.filemanager.WriteCrashHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MainApplication extends Application {

	/**
	 * Null until onCreate runs; FileUtils reads it in a static initializer, so FileUtils must not
	 * load earlier.
	 */
	private static MainApplication instance;

	public static MainApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		installCrashHandler();
	}

	/** 未捕获的异常写入崩溃日志，然后交给原来的处理器 */
	private void installCrashHandler() {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final WriteCrashHandler crashHandler = new WriteCrashHandler(null);
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// Each log entry is the thread name followed by the full stack trace.
				crashHandler.saveLog(thread.getName() + "\n" + trace + "\n");
				try {
					// saveLog 在 IO 线程写入，给它一点时间
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.i("MainApplication", "interrupted");
				}
				// Passing the exception on afterwards keeps whatever handled crashes before still
				// running.
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}
}
