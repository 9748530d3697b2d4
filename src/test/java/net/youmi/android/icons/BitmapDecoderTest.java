/*
 * Checks that string-encoded icons decode to bitmaps under native graphics, and that missing or
 * undecodable input gives null rather than an exception.
 */
package net.youmi.android.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Decodes string-encoded icons with the native graphics, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecoderTest {

	@Test
	public void decodesBase64Png() {
		// The encoded image is expected to decode to 3 by 2 pixels.
		Bitmap bitmap = BitmapDecoder.decodeBitmap(
				"iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==");
		assertEquals(3, bitmap.getWidth());
		assertEquals(2, bitmap.getHeight());
	}

	@Test
	public void givesNullForNoImage() {
		// Null and two strings that hold no image are each expected to give null.
		assertNull(BitmapDecoder.decodeBitmap(null));
		assertNull(BitmapDecoder.decodeBitmap("bm90IGFuIGltYWdl"));
		assertNull(BitmapDecoder.decodeBitmap("@@@"));
	}
}
