/*
 * Launches one activity the way a launcher would and records what it shows. The activity is
 * resolved by name from the manifest's launcher entries and built with the launcher intent. The
 * main looper then keeps running until the Backend sees no new request for two seconds. Only then
 * is the screen captured and its texts printed. The Backend is stopped in finally even when no
 * entry matches or the launch throws.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start (README): Robolectric plays the device. Starts the backend stand-in, launches the
 * manifest's launcher activity named by {@code start.activity} (default the home), lets its
 * requests finish, writes target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// -Dstart.activity names a launcher entry (full or simple class name); the home by default
			String name = System.getProperty("start.activity", "NewHomeActivity");
			ResolveInfo launcher = null;
			for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(main, 0)) {
				// Matches the full class name or a dotted suffix: "NewHomeActivity" matches
				// ".NewHomeActivity", but "HomeActivity" does not; if several entries match, the
				// last one wins.
				if (entry.activityInfo.name.equals(name) || entry.activityInfo.name.endsWith("." + name)) {
					launcher = entry;
				}
			}
			if (launcher == null) {
				throw new IllegalArgumentException("no launcher entry " + name);
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			// seen starts at -1, so the first pass always resets quiet; after that each change in
			// the request count restarts the two-second window.
			int seen = -1;
			for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 2000;) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
				if (backend.requests.size() != seen) {
					seen = backend.requests.size();
					quiet = System.currentTimeMillis();
				}
			}
			View root = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/start.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// seen is the request count at the last change, i.e. the requests made before the
			// screen went quiet.
			System.out.println("Started " + launcher.activityInfo.name + ", " + seen + " requests answered");
			System.out.println("Screenshot: " + png.getAbsolutePath());
			printTexts(root);
		} finally {
			backend.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden view and everything under it is skipped; otherwise texts print depth-first,
		// TextView subclasses such as buttons included.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
