/*
 * Static helpers that build random values: identifiers, lowercase strings, digit strings, phone
 * numbers with a fixed prefix, and e-mail addresses made unique by a shared counter. One shared
 * Random feeds every random pick.
 */
package com.mimetro.touch.utils;

import java.util.Random;
import java.util.UUID;

public class GeneratorUtils {

	private static final String PHONE_NUMBER_DEFAULT_PREFFIX = "+380";

	private static final Random GENERATOR = new Random();

	private static final char[] ALPHABET = "qwertyuiopasdfghjklzxcvbnm".toCharArray();

	private static final char[] DIGITS = "1234567890".toCharArray();

	/**
	 * Shared by all callers of addUniqueSuffix. It is incremented before use, so the first suffix
	 * is 1.
	 */
	private static int counter = 0;

	public static final int PHONE_LENGTH = 9;

	private static final String[] EMAIL_SUFFIXES = {
			"gmail.com",
			"yahoo.com",
			"aol.com",
			"mail.ru"
	};

	public static String randomId() {
		// Removing the four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String randomString(int length) {
		if (length <= 0) {
			throw new IllegalArgumentException("length must be > 0");
		}
		StringBuilder builder = new StringBuilder();
		while (length-- > 0) {
			builder.append(randomChar());
		}

		return builder.toString();
	}

	public static String randomDigits(int length) {
		if (length <= 0) {
			throw new IllegalArgumentException("length must be > 0");
		}

		StringBuilder builder = new StringBuilder();
		while (length-- > 0) {
			builder.append(randomDigit());
		}

		return builder.toString();
	}

	public static String randomPhoneNumber() {
		// The prefix plus nine digits gives a 13-character string.
		return PHONE_NUMBER_DEFAULT_PREFFIX + randomDigits(PHONE_LENGTH);
	}

	public static String addUniqueSuffix(String originalString, String separator) {
		return originalString + separator + ++counter;
	}

	public static <T> T randomElement(T... elements) {
		// Called with no elements, this returns null.
		if (elements.length > 0) {
			return elements[GENERATOR.nextInt(elements.length)];
		}

		return null;
	}

	public static String randomEmail() {
		return addUniqueSuffix("user", "") + "@" + randomElement(EMAIL_SUFFIXES);
	}

	public static char randomChar() {
		return ALPHABET[GENERATOR.nextInt(ALPHABET.length)];
	}

	public static char randomDigit() {
		return DIGITS[GENERATOR.nextInt(DIGITS.length)];
	}
}
