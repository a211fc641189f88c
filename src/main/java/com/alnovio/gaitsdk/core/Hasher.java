/*
 * Signs requests with an MD5 digest of the UTF-8 text, written as lower-case hex. SessionRequest
 * hashes key + ts + secret this way, and the 16 digest bytes become 32 characters.
 */
package com.alnovio.gaitsdk.core;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes as 32 lower-case hex digits (the request signature).
 */
public final class Hasher {
	public static String hash(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
