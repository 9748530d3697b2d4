package net.youmi.android.common.codec;

import android.util.Base64;

/**
 * Turns the Base64 text that carries an image in code back into its bytes.
 */
public class StringByteDecoder {

	/**
	 * Decodes Base64 text; throws IllegalArgumentException on bad input.
	 */
	public static byte[] decode(String str) {
		// DEFAULT mode accepts padding and line breaks in the text.
		return Base64.decode(str, Base64.DEFAULT);
	}
}
