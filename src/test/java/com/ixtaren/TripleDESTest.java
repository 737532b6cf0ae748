/*
 * Round-trips text that includes Chinese characters through TripleDES with a 24-character key and
 * an 8-character IV. It checks that the output is standard Base64 and that a different key or IV
 * doesn't give the text back.
 */
package com.ixtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripleDESTest {
	private static final String KEY = "0123456789abcdefghijklmn";

	private static final String IV = "12345678";

	@Test
	public void encodedTextDecodesBackOnlyWithTheSameKeyAndIv()
			throws Exception {
		String text = "player=7;gold=1500;名字";
		String encoded = TripleDES.encode(text, KEY, IV);

		assertTrue(encoded, encoded.matches("[A-Za-z0-9+/]+=*"));
		assertEquals(text, TripleDES.decode(encoded, KEY, IV));
		assertNotEquals(text, decodeOrNull(encoded, "nmlkjihgfedcba9876543210", IV));
		assertNotEquals(text, decodeOrNull(encoded, KEY, "87654321"));
	}

	/**
	 * A wrong key or IV can fail the padding check and throw, so a failure reads as null, which
	 * never equals the text.
	 */
	private static String decodeOrNull(String data, String key, String iv) {
		try {
			return TripleDES.decode(data, key, iv);
		} catch (Exception e) {
			return null;
		}
	}
}
