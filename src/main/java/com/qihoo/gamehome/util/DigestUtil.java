package com.qihoo.gamehome.util;

import java.security.MessageDigest;

public class DigestUtil {

	/** MD5 of the text (null is hashed as "null"), in lower-case hex. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking keeps negative bytes unsigned, and %02x pads each byte to two digits, so
				// the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
