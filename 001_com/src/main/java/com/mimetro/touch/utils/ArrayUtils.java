package com.mimetro.touch.utils;

import java.util.Random;

public class ArrayUtils {

	private static final Random GENERATOR = new Random(System.currentTimeMillis());

	/**
	 * Arrays of fewer than two elements are left unchanged. Each of the length passes swaps two
	 * distinct positions.
	 */
	public static void shuffle(char[] array) {
		if (array == null || array.length < 2){
			return;
		}
		for (int i = 0; i < array.length; i++) {
			int source = GENERATOR.nextInt(array.length);
			int dst = GENERATOR.nextInt(array.length);
			// When both picks are equal, source moves to a neighbour, so every pass swaps two
			// different slots.
			if (source == dst){
				source = (source == 0) ? source + 1: source - 1;
			}
			char tmp = array[source];
			array[source] = array[dst];
			array[dst] = tmp;
		}
	}

}
