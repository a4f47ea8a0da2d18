/*
 * Epoch-millisecond helpers fixed to UTC: truncating to the start of the day or hour, building a
 * day start from year, month and day, and adding hours.
 */
package com.mimetro.touch.utils;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class TimeUtils {

	/**
	 * Multiplied in int before widening to long; 86,400,000 still fits.
	 */
	public static final long MS_IN_DAY = 24 * 60 * 60 * 1000;
	public static final long MS_IN_HOUR = 60 * 60 * 1000;

	public static long getUTCDayStart(long timestamp){
		// Example: 90,000,000 minus 90,000,000 % 86,400,000 (3,600,000) gives 86,400,000, the
		// following midnight.
		return timestamp - timestamp % MS_IN_DAY;
	}

	public static ZonedDateTime getUtcTime(long timestamp){
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneOffset.UTC);
	}

	public static long getUTCDayStart(int year, int month, int day){
		// An invalid date such as month 13 makes ZonedDateTime.of throw DateTimeException.
		ZonedDateTime dateTime = ZonedDateTime.of(year, month, day, 0, 0, 0, 0, ZoneOffset.UTC);
		return dateTime.toInstant().toEpochMilli();
	}

	public static long getUTCWithoutMinutesAndSeconds(long timestamp){
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneOffset.UTC)
				.toLocalDateTime()
				.withMinute(0)
				.withSecond(0)
				.withNano(0)
				.toInstant(ZoneOffset.UTC)
				.toEpochMilli();
	}

	public static long plusHours(long timestamp, int numberOfHours){
		// MS_IN_HOUR is long, so numberOfHours is widened before the multiplication and large
		// counts do not overflow int.
		return timestamp + numberOfHours * MS_IN_HOUR;
	}

	public static void main(String[] args) {
		System.out.println(getUTCDayStart(2018, 3, 31));
	}
}
