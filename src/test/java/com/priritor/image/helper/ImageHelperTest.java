/*
 * Generates PNG files in a temporary folder, passes each to ImageHelper.resize, and checks the
 * size of the bitmap it returns, or a null result for bytes that do not decode. Each test writes a
 * noisy bitmap of a chosen size first. The expected sizes show the rule under test: the longer
 * side ends at 1000 pixels, unless the sampled image stays within the allowance above that, in
 * which case the full size comes back.
 */
package com.priritor.image.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * NATIVE graphics mode gives real pixel storage and PNG encoding, so the file-size assertion
 * depends on actual compression.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelperTest {

	/**
	 * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so file names
	 * can repeat across tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A noisy image, so that its PNG is larger than the 1 MB limit. */
	private File image(int w, int h, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int[] px = new int[w * h];
		// A fixed seed makes the pixels, and so the PNG size, the same on every run.
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			// Opaque alpha with random RGB values leaves PNG little to compress, which keeps a
			// 4000x3000 file above the size asserted in the landscape test.
			px[i] = 0xff000000 | r.nextInt(0xffffff);
		}
		bmp.setPixels(px, 0, w, 0, 0, w, h);
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void aLargeLandscapeImageIsSampledThenFittedToWidth() throws Exception {
		File f = image(4000, 3000, "land.png");
		assertTrue(f.length() > 1024 * 1024);
		Bitmap out = ImageHelper.resize(f);
		// the other side follows the sampled aspect ratio (the decoder may sample by 2 or 3)
		assertEquals(1000, out.getWidth());
		// The delta of 1 absorbs rounding when a height sampled by an uneven factor is scaled to
		// match the 1000-pixel width.
		assertEquals(750, out.getHeight(), 1);

		File jpg = tmp.newFile("out.jpg");
		assertTrue(ImageHelper.writeToFile(out, jpg, 100));
		// Decoding the written JPEG back confirms that writeToFile stored the full 1000-pixel
		// width.
		assertEquals(1000, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
	}

	@Test
	public void aPortraitImageIsFittedToHeight() throws Exception {
		Bitmap out = ImageHelper.resize(image(3000, 4000, "port.png"));
		assertEquals(750, out.getWidth(), 1);
		assertEquals(1000, out.getHeight());
	}

	@Test
	public void aSampledImageWithinTheAllowanceIsDecodedAtFullSize() throws Exception {
		// 2400x1800 samples to 1200x900, within 1000 + 256, so the original size comes back
		Bitmap out = ImageHelper.resize(image(2400, 1800, "mid.png"));
		assertEquals(2400, out.getWidth());
		assertEquals(1800, out.getHeight());
	}

	@Test
	public void anUndecodableFileGivesNull() throws Exception {
		File f = tmp.newFile("broken.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Two megabytes of zero bytes are larger than the limit but hold no image header, so
			// decoding fails and resize is expected to return null rather than throw.
			out.write(new byte[2 * 1024 * 1024]);
		}
		assertNull(ImageHelper.resize(f));
	}
}
