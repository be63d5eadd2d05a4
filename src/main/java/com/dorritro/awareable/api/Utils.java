/*
 * Static byte helpers: hex text to bytes, four bytes to an int with the first lowest, and a single
 * bit test.
 */
package com.dorritro.awareable.api;

public class Utils {

	public static byte [] hexStringToByteArray(String s) {
		// Colons and spaces are dropped first, so "01:34 12" gives three bytes; an odd digit count
		// throws at charAt(i+1).
		s = s.replaceAll(":", "");
		s = s.replaceAll(" ", "");
		s = s.trim();
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
								 + Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	// First byte is the lowest
	public static int bytes2int(byte [] b) {
		return (b[0] & 255) | (b[1] & 255) << 8 | (b[2] & 255) << 16 | (b[3] & 255) << 24;
	}

	public static boolean hasFlag(byte b, int position) {
		return (b >> position & 1) == 1;
	}
}
