package com.mimetro.touch.utils;

import java.util.Random;

public class ArrayUtils {

	private static final Random GENERATOR = new Random(System.currentTimeMillis());

	/**
	 * Arrays of fewer than two elements are left unchanged. Fisher-Yates: pass i swaps position i
	 * with a random position from i to the end (possibly i itself), so every ordering is equally
	 * likely.
	 */
	public static void shuffle(char[] array) {
		if (array == null || array.length < 2){
			return;
		}
		for (int i = 0; i < array.length; i++) {
			int source = i + GENERATOR.nextInt(array.length - i);
			char tmp = array[source];
			array[source] = array[i];
			array[i] = tmp;
		}
	}

}
