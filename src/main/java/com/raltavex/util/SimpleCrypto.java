package com.raltavex.util;

import java.security.SecureRandom;

/**
 * Random numbers and random text.
 */
public class SimpleCrypto {
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A number from min to max, both included; min when max is not above it. */
	public static int makeRandom(int min, int max) {
		if (max <= min) return min;
		return min + (int) (RANDOM.nextDouble() * ((long) max - min + 1));
	}

	public static String randomString() {
		return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
	}
}
