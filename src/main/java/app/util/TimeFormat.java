/*
 * Formats millisecond values as text: absolute times as full or digit-only date-time strings, and
 * durations as minutes and seconds.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat
{

	public static String formatDateTime(long timetick)
	{
		Date date = new Date(timetick);
		String pattern = "yyyy-MM-dd HH:mm:ss";
		// A new formatter on each call, using the default locale and time zone.
		SimpleDateFormat formater = new SimpleDateFormat(pattern);

		return formater.format(date);
	}

	public static String formatCompactDateTime(long timetick)
	{
		Date date = new Date(timetick);
		String pattern = "yyyyMMddHHmmss";
		SimpleDateFormat formater = new SimpleDateFormat(pattern);

		return formater.format(date);
	}

	public static String formatDuration(int milliseconds)
	{
		String format = "";

		// 125400 ms gives 125.4 s, rounded to 125, so 02:05; 59500 ms rounds to 60 and gives
		// 01:00. Minutes are not capped, so 100 minutes prints as 100:00.
		float sec = milliseconds / 1000.0f;
		// round once so minutes and seconds stay consistent
		int totalSeconds = Math.round(sec);
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;

		String min = String.format("%02d", minutes);
		String sed = String.format("%02d", seconds);

		format += min + ":";
		format += sed;

		return format;
	}

}
