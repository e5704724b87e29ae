package com.obdatra.game.lib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns an image URL into a cache file name: the hex MD5 of its bytes, so the same URL always
 * gives the same name and a name never holds a path separator.
 */
public final class PathEncoder {
	private static final byte[] HEX = "0123456789abcdef".getBytes();

	public static byte[] encode(byte[] data) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		// Two hex digits per digest byte: MD5's 16 bytes give a 32-character name.
		byte[] name = new byte[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask keeps the index in 0..15; a byte such as 0x9c would otherwise shift to -7.
			name[2 * i] = HEX[(digest[i] >> 4) & 0xf];
			name[2 * i + 1] = HEX[digest[i] & 0xf];
		}
		return name;
	}
}
