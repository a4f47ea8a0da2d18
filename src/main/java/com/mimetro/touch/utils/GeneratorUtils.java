/*
 * Static helpers that make random values such as ids, strings from fixed character sets, phone
 * numbers, emails and passwords, all drawing from one SecureRandom. The string builders go through
 * the private randomString(char[], int), which rejects lengths of zero or less.
 */
package com.mimetro.touch.utils;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class GeneratorUtils {

	private static final Random GENERATOR = new SecureRandom();

	private static final char[] ALPHABET = "qwertyuiopasdfghjklzxcvbnm".toCharArray();
	private static final char[] SPECIAL = "_!@#$-=+*/".toCharArray();
	private static final char[] DIGITS = "1234567890".toCharArray();
	/**
	 * Shared by addUniqueSuffix and randomEmail; it starts at 0 so the first suffix is 1, and it
	 * restarts with every JVM run.
	 */
	private static int counter = 0;

	public static final int PHONE_LENGTH = 9;

	private static final String[] EMAIL_SUFFIXES = { "gmail.com", "yahoo.com", "aol.com", "mail.ru" };

	public static String randomId(){
		// uuid without dashes
		return UUID.randomUUID().toString().replace("-","");
	}

	public static String randomString(int length){
		return randomString(ALPHABET, length);
	}

	public static String randomSpecial(int length){
		return randomString(SPECIAL, length);
	}

	public static String randomDigits(int length){
		return randomString(DIGITS, length);
	}

	public static String randomPhoneNumber(){
		// Gives "+380" followed by 9 random digits, 13 characters in all.
		return "+380" + randomDigits(PHONE_LENGTH);
	}

	public static String addUniqueSuffix(String originalString, String separator){
		return originalString + separator + ++counter;
	}

	/**
	 * An empty argument list yields null rather than an exception.
	 */
	public static <T> T randomElement(T ... elements){
		if (elements.length > 0) {
			return elements[GENERATOR.nextInt(elements.length)];
		} else {
			return null;
		}
	}

	// generate a shuffled password of letters, digits and special chars
	public static String randomPassword(int passwordLength){
		if (passwordLength <= 0){
			throw new IllegalArgumentException("length must be > 0");
		}
		if (passwordLength < 3){
			return randomString(passwordLength);
		}
		// Example: length 10 gives partLength 3 and lastPartLength 3 + 1 = 4, so 3 letters, 3
		// digits and 4 special characters. Lengths 1 and 2 returned above as letters only, because
		// partLength would be 0 and randomString rejects 0.
		int partLength = passwordLength / 3;
		int lastPartLength = partLength + passwordLength % 3;
		String password = String.format("%s%s%s", randomString(partLength), randomDigits(partLength), randomSpecial(lastPartLength));
		return StringUtils.shuffle(password);
	}

	public static String randomEmail(){
		// An empty separator gives addresses such as "user1" plus "@" and one of the four domains.
		return addUniqueSuffix("user", "")  + "@" + randomElement(EMAIL_SUFFIXES);
	}

	public static char randomChar(){
		return ALPHABET[GENERATOR.nextInt(ALPHABET.length)];
	}

	public static char randomCharSpecial(){
		return SPECIAL[GENERATOR.nextInt(SPECIAL.length)];
	}

	public static char randomDigit(){
		return DIGITS[GENERATOR.nextInt(DIGITS.length)];
	}

	private static char randomChar(char[] array){
		return array[GENERATOR.nextInt(array.length)];
	}

	private static String randomString(char[] array, int length){
		if (length <= 0){
			throw new IllegalArgumentException("length must be > 0");
		}
		StringBuilder builder = new StringBuilder();
		// The post-decrement runs the body exactly length times.
		while(length-->0){
			builder.append(randomChar(array));
		}
		return builder.toString();
	}

}
