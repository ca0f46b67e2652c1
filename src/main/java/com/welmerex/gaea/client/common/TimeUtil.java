package com.welmerex.gaea.client.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * A time as minutes since 2000-01-01 00:00 local time. Text is read as its digits in the order
 * yyyyMMddHHmmss, so "2026-12-17 08:30:00" and "20261217083000" are the same time.
 */
public class TimeUtil {
	private static final LocalDateTime BASE = LocalDateTime.of(2000, 1, 1, 0, 0);
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private final int value;

	public TimeUtil() {
		value = minutes(LocalDateTime.now());
	}

	private TimeUtil(int value) {
		this.value = value;
	}

	private static int minutes(LocalDateTime t) {
		return Math.toIntExact(ChronoUnit.MINUTES.between(BASE, t));
	}

	private static TimeUtil parse(String text, int fallback) {
		try {
			return new TimeUtil(minutes(LocalDateTime.parse(text.replaceAll("\\D", ""), FORMAT)));
		} catch (RuntimeException e) {
			return new TimeUtil(fallback);
		}
	}

	/** Unreadable or empty text gives 0, before every time. */
	public static TimeUtil parseStartTime(String text) {
		return parse(text, 0);
	}

	/** Unreadable or empty text gives the far future. */
	public static TimeUtil parseEndTime(String text) {
		return parse(text, Integer.MAX_VALUE);
	}

	public int getTimeValue() {
		return value;
	}
}
