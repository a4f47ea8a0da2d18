/*
 * Shuffles a string's characters, drawing on one SecureRandom shared by all calls.
 */
package com.mimetro.touch.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StringUtils {

	private static final Random GENERATOR = new SecureRandom();

	// returns the characters of the text in random order
	public static String shuffle(String text) {
		List<Character> chars = new ArrayList<>();
		for (char c : text.toCharArray()) {
			chars.add(c);
		}
		// Empty text gives an empty string. Null text throws at toCharArray.
		Collections.shuffle(chars, GENERATOR);
		StringBuilder shuffled = new StringBuilder(text.length());
		chars.forEach(shuffled::append);
		return shuffled.toString();
	}
}
