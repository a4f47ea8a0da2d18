/*
 * Adding 30 h 59 min 1.234 s to a UTC day start gives a time whose day start is one day later and
 * whose hour floor is exactly 30 hours later.
 */
package com.mimetro.touch.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

	@Test
	public void dayStartAndHourArithmeticStayInUtc() {
		long dayStart = TimeUtils.getUTCDayStart(2018, 3, 31);
		assertEquals(1522454400000L, dayStart);
		long later = TimeUtils.plusHours(dayStart, 30) + 59 * 60 * 1000L + 1234;
		assertEquals(dayStart + TimeUtils.MS_IN_DAY, TimeUtils.getUTCDayStart(later));
		assertEquals(dayStart + 30 * TimeUtils.MS_IN_HOUR, TimeUtils.getUTCWithoutMinutesAndSeconds(later));
	}
}
