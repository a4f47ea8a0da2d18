package com.mimetro.touch.utils;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class ArrayUtilsTest {

	/** A two-element array comes back swapped too, not always in its given order. */
	@Test
	public void shuffleGivesEveryOrdering() {
		boolean swapped = false;
		for (int i = 0; i < 200 && !swapped; i++) {
			char[] array = {'a', 'b'};
			ArrayUtils.shuffle(array);
			swapped = array[0] == 'b';
		}
		assertTrue(swapped);
	}
}
