/*
 * Checks WriteCrashHandler in two ways. The default uncaught-exception handler must write a crash
 * to a date-named file under FileUtils.crashDir. saveLog must append to its named file until that
 * file passes 100 KB, and later entries must go to the date file. Writes are queued on
 * MBaseThread.handlerThread, so each test drains that looper before reading files.
 */
package com.veldania.priritor.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WriteCrashHandlerTest {

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void drain() {
		// Runs everything posted to the handler thread, so queued writes reach disk before the
		// files are read.
		shadowOf(MBaseThread.handlerThread.getLooper()).idle();
	}

	@Test
	public void uncaughtExceptionIsSavedThroughTheApplicationsHandler() throws Exception {
		// Calls the handler installed as default, relying on the application having installed one
		// that writes crash files when Robolectric created it.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("崩溃了"));
		drain();
		File log = new File(FileUtils.crashDir + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".crash");
		String text = read(log);
		assertTrue(text.contains("IllegalStateException: 崩溃了"));
		// The test class name must appear, showing that the stack trace is written along with the
		// message.
		assertTrue(text.contains("WriteCrashHandlerTest"));
	}

	@Test
	public void appendsToTheNamedFileAndRotatesToTheDateFilePast100KB() throws Exception {
		WriteCrashHandler handler = new WriteCrashHandler("big.crash");
		handler.saveLog("第一行\n");
		handler.saveLog("second\n");
		drain();
		File named = new File(FileUtils.crashDir + "big.crash");
		assertEquals("第一行\nsecond\n", read(named));

		StringBuilder chunk = new StringBuilder();
		// Appends ten characters at a time until there are at least 102400, so this one entry
		// carries the named file past 100 KB.
		while (chunk.length() < 100 * 1024) {
			chunk.append("0123456789");
		}
		handler.saveLog(chunk.toString());
		handler.saveLog("after rotation");
		drain();
		File dated = new File(FileUtils.crashDir + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".crash");
		// The large chunk itself still lands in the named file; only the entry after it rotates to
		// the date file.
		assertTrue(named.length() > 100 * 1024);
		assertTrue(read(dated).endsWith("after rotation"));
		assertTrue(!read(named).contains("after rotation"));
	}
}
