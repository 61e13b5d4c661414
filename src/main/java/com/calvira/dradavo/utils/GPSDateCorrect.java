package com.calvira.dradavo.utils;

/**
 * Corrects the time of a GPS fix from a receiver that counts the GPS week in ten bits: after the
 * week rollover of 2019-04-07 such receivers report times 1024 weeks too early.
 */
public class GPSDateCorrect {
	/** 2019-04-07 00:00:00 UTC, the last week rollover. */
	private static final long LAST_ROLLOVER = 1554595200000L;
	private static final long WEEKS_1024 = 1024L * 7 * 24 * 3600 * 1000;

	public static long correctGpsTime(long time) {
		if (time > 0 && time < LAST_ROLLOVER - WEEKS_1024 / 2) {
			return time + WEEKS_1024;
		}
		return time;
	}
}
