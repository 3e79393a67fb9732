package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting in tests for what the app's other threads and the backend bring to the main looper. */
public final class Waits {
	private Waits() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, looking every 20 ms for up to 10 s; else fails "timed out". */
	public static void waitFor(BooleanSupplier done) {
		if (!waitUntil(done, 10000)) {
			throw new AssertionError("timed out");
		}
	}

	/** Idles the main looper until done holds, looking every 20 ms for up to millis; tells whether it held. */
	public static boolean waitUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
