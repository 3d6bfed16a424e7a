/*
 * Turns millisecond timestamps and second counts into display strings, using the default time zone
 * and locale through Date, Calendar and SimpleDateFormat. The relative formatters render both the
 * stamp and the current time as "yyyy-MM-dd HH:mm:ss" and slice fixed character positions. From
 * the gap between the two times they pick a today, yesterday, tomorrow, weekday or month-day
 * label, and getCalendarDateAndTime builds on getDisplayDateAndTime. Caught failures are logged
 * through ProtoLog and give an empty string.
 */
package com.lorneza.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.lorneza.protobase.ProtoLog;
import com.syrotix.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeHelper {
	/**
	 * These constants hold milliseconds, not seconds: a minute is 60 000 and a week 604 800 000,
	 * which still fits in int arithmetic before widening to long.
	 */
	public static final long SECONDS_PER_MIN = 60 * 1000;
	public static final long SECONDS_PER_HOUR = 60 * 60 * 1000;
	public static final long SECONDS_PER_DAY = 24 * 60 * 60 * 1000;
	public static final long SECONDS_PER_WEEK = 7 * 24 * 60 * 60 * 1000;

	/**
	 * Splits secs into hours, minutes and leftover seconds and shows only the largest non-zero
	 * unit and the one below it, each followed by its unit string; for example 3725 gives 1 hour 2
	 * minutes with the 5 seconds dropped, and 45 gives only 45 seconds.
	 */
	public static String formatDuration(Context context, int secs) {
		String ret = "";
		try {
			int hours = secs / 3600;
			int mins = (secs % 3600) / 60;
			int lsecs = secs % 60;
			Resources res = context.getResources();
			if (hours != 0) {
				ret = ret + Integer.toString(hours) + res.getString(R.string.str_hour);
				ret = ret + Integer.toString(mins) + res.getString(R.string.str_min);
			} else if (mins != 0) {
				ret = ret + Integer.toString(mins) + res.getString(R.string.str_min);
				ret = ret + Integer.toString(lsecs) + res.getString(R.string.str_sec);
			} else {
				ret = ret + Integer.toString(lsecs) + res.getString(R.string.str_sec);
			}
		} catch (Exception e) {
			// Any failure, such as a missing string resource, yields an empty string.
			ProtoLog.error("TimeHelper.formatDuration, exception=" + e.toString());
			ret = "";
		}
		return ret;
	}

	/**
	 * Builds "year/month/day, hour:minute:00" from the deprecated Date getters, adding 1900 to the
	 * year and 1 to the zero-based month; no field is zero-padded, so 8:05 prints as 8:5:00.
	 */
	public static String formatTime(Date dt) {
		String ret = "";
		try {
			int year = 1900 + dt.getYear();
			int month = dt.getMonth() + 1;
			int day = dt.getDate();
			int hours = dt.getHours();
			int mins = dt.getMinutes();
			ret = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day);
			ret += ", " + Integer.toString(hours) + ":" + Integer.toString(mins) + ":00";
		} catch (Exception e) {
			// A null dt ends up here, and the method returns the empty string.
			ProtoLog.error("TimeHelper.formatTime, exception:" + e.toString());
		}
		return ret;
	}
	
	/**
	 * Same layout as the Date overload, built from a millisecond stamp; the seconds are always
	 * written as 00.
	 */
	public static String formatTime(long stamp) {
		String ret = "";
		try {
			Date dt = new Date(stamp);
			int year = 1900 + dt.getYear();
			int month = dt.getMonth() + 1;
			int day = dt.getDate();
			int hours = dt.getHours();
			int mins = dt.getMinutes();
			ret = Integer.toString(year) + "/" + Integer.toString(month) + "/" + Integer.toString(day);
			ret += ", " + Integer.toString(hours) + ":" + Integer.toString(mins) + ":00";
		} catch (Exception e) {
			ProtoLog.error("TimeHelper.formatTime, exception:" + e.toString());
		}
		return ret;
	}

	public static String formatDateTime(long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	public static String formatHour(long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format= new SimpleDateFormat("HH:mm");
		return format.format(date);
	}
	
	public static String formatDate(long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}
	
	/**
	 * Renders the stamp's hour and minute in 24-hour form.
	 */
	public static String formatMinuteSecond(long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format= new SimpleDateFormat("HH:mm");
		return format.format(date);
	}
	
	/**
	 * Renders only the minute and second fields, so any hour part is dropped.
	 */
	public static String formatMinuteAndSecond(long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format= new SimpleDateFormat("mm:ss");
		return format.format(date);
	}

	/**
	 * Returns a relative label: the clock time or the today string (chosen by displayToday) for
	 * the same calendar date, yesterday, tomorrow, a full weekday name within about a week either
	 * side, and otherwise the month and day with their unit strings.
	 */
	public static String getDisplayDateAndTime(Context context, long stamp, boolean displayToday) {
		Date date = new Date(stamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ret = format.format(date);
		// The slicing below needs exactly 19 characters; a year with other than four digits
		// changes the length and gives an empty result.
		if (ret.length() != 19) {
			ret = "";
		} else {
			try {
				String month = ret.substring(5, 7);
				String day = ret.substring(8, 10);
				String hour = ret.substring(11, 13);
				String min = ret.substring(14, 16);
				String sec = ret.substring(17, 19);
				long nowTime = Calendar.getInstance().getTimeInMillis();
				Date nowDate = new Date(nowTime);
				String nowStr = format.format(nowDate);
				String nowMonth = nowStr.substring(5, 7);
				String nowDay = nowStr.substring(8, 10);
				String nowHour = nowStr.substring(11, 13);
				String nowMin = nowStr.substring(14, 16);
				String nowSec = nowStr.substring(17, 19);
				// Local milliseconds per day; it shadows the class constant of the same value.
				final long SECONDS_PER_DAY = 24 * 60 * 60 * 1000;
				boolean isSameDay = day.compareTo(nowDay) == 0 ? true : false;
				boolean isSameMonth = month.compareTo(nowMonth) == 0 ? true : false;
				// Negative when stamp is in the past; the bounds below add the time already
				// elapsed today so each window ends on a midnight.
				long distance = stamp - nowTime;
				long millisInDay = (Integer.valueOf(hour) * 60 * 60 + Integer.valueOf(min) * 60 + Integer.valueOf(sec)) * 1000;
				long nowMillisInToday = (Integer.valueOf(nowHour) * 60 * 60 + Integer.valueOf(nowMin) * 60 + Integer.valueOf(nowSec)) * 1000;
				Resources resources = context.getResources();
				// Matching day and month is not enough, so the four-digit year is compared as
				// well.
				if (isSameDay && isSameMonth && ret.substring(0, 4).equals(nowStr.substring(0, 4))) {
					if (displayToday) {
						ret = context.getResources().getString(R.string.str_today);
					} else {
						ret = new SimpleDateFormat("HH:mm").format(date);
					}
				} else if (distance < 0 && -distance < SECONDS_PER_DAY + nowMillisInToday) {
					ret = resources.getString(R.string.str_yesterday);
				} else if (distance > 0 && distance < (SECONDS_PER_DAY - nowMillisInToday) + SECONDS_PER_DAY) {
					ret = resources.getString(R.string.str_tomorrow);
				} else if ((distance < 0 && -distance < 7 * SECONDS_PER_DAY + nowMillisInToday) || (distance > 0 && distance < 8 * SECONDS_PER_DAY + millisInDay)) {
					SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
					ret = sdf.format(date);
				} else {
					// "M-d" has no padding, so the text is split at the dash and the month and day
					// unit strings are put after each number.
					String monthStr = new SimpleDateFormat("M-d").format(date);
					int dashIndex = monthStr.indexOf("-");
					ret = monthStr.substring(0, dashIndex) + resources.getString(R.string.str_month) + monthStr.substring(dashIndex + 1) + resources.getString(R.string.str_day);
					ProtoLog.log("TimeHelper.getDisplayDateAndTime, ret=" + ret + " stamp=" + stamp);
				}
			} catch (Exception e) {
				ProtoLog.error("TimeHelper.getDisplayDateAndTime, exception=" + e.toString());
				ret = "";
			}
		}
		return ret;
	}

	/**
	 * Uses the same date classification as getDisplayDateAndTime but appends " HH:mm" to every
	 * label, and the same-date case always shows the today string.
	 */
	public static String getDisplayTime(Context context, long stamp) {
		Date date = new Date(stamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ret = format.format(date);
		if (ret.length() != 19) {
			ret = "";
		} else {
			try {
				String month = ret.substring(5, 7);
				String day = ret.substring(8, 10);
				String hour = ret.substring(11, 13);
				String min = ret.substring(14, 16);
				String sec = ret.substring(17, 19);
				long nowTime = Calendar.getInstance().getTimeInMillis();
				Date nowDate = new Date(nowTime);
				String nowStr = format.format(nowDate);
				String nowMonth = nowStr.substring(5, 7);
				String nowDay = nowStr.substring(8, 10);
				String nowHour = nowStr.substring(11, 13);
				String nowMin = nowStr.substring(14, 16);
				String nowSec = nowStr.substring(17, 19);
				final long SECONDS_PER_DAY = 24 * 60 * 60 * 1000;
				boolean isSameDay = day.compareTo(nowDay) == 0 ? true : false;
				boolean isSameMonth = month.compareTo(nowMonth) == 0 ? true : false;
				long distance = stamp - nowTime;
				long millisInDay = (Integer.valueOf(hour) * 60 * 60 + Integer.valueOf(min) * 60 + Integer.valueOf(sec)) * 1000;
				long nowMillisInToday = (Integer.valueOf(nowHour) * 60 * 60 + Integer.valueOf(nowMin) * 60 + Integer.valueOf(nowSec)) * 1000;
				Resources resources = context.getResources();
				SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
				if (isSameDay && isSameMonth && ret.substring(0, 4).equals(nowStr.substring(0, 4))) {
					ret = resources.getString(R.string.str_today);
					ret = ret + " " + dateFormat.format(date);
				} else if (distance < 0 && -distance < SECONDS_PER_DAY + nowMillisInToday) {
					ret = resources.getString(R.string.str_yesterday);
					ret = ret + " " + dateFormat.format(date);
				} else if (distance > 0 && distance < (SECONDS_PER_DAY - nowMillisInToday) + SECONDS_PER_DAY) {
					ret = resources.getString(R.string.str_tomorrow);
					ret = ret + " " + dateFormat.format(date);
				} else if ((distance < 0 && -distance < 7 * SECONDS_PER_DAY + nowMillisInToday) || (distance > 0 && distance < 8 * SECONDS_PER_DAY + millisInDay)) {
					SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
					ret = sdf.format(date);
					ret = ret + " " + dateFormat.format(date);
				} else {
					String monthStr = new SimpleDateFormat("M-d").format(date);
					int dashIndex = monthStr.indexOf("-");
					ret = monthStr.substring(0, dashIndex) + resources.getString(R.string.str_month) + monthStr.substring(dashIndex + 1) + resources.getString(R.string.str_day);
					dateFormat = new SimpleDateFormat("HH:mm");
					ret = ret + " " + dateFormat.format(date);
					ProtoLog.log("TimeHelper.getDisplayTime, ret=" + ret + ", now=" + System.currentTimeMillis() + " stamp=" + stamp);
				}
			} catch (Exception e) {
				ProtoLog.error("TimeHelper.getDisplayTime, exception=" + e.toString());
				ret = "";
			}
		}
		return ret;
	}

	/**
	 * Appends " HH:mm" to the getDisplayDateAndTime label with displayToday set; when that label
	 * is empty, the result is still a space followed by the time.
	 */
	public static String getCalendarDateAndTime(Context context, long stamp) {
		String ret = "";
		ret = getDisplayDateAndTime(context, stamp, true);
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
		ret = ret + " " + hourFormat.format(new Date(stamp));
		return ret;
	}

	/**
	 * Interruption or any other exception is logged, and the method returns without rethrowing.
	 */
	public static void sleep(int millsecs) {
		try {
			Thread.sleep(millsecs);
		} catch (Exception e) {
			ProtoLog.error("TimeHelper.sleep, exception=" + e.getMessage());
		}
	}

	public static boolean isMidNight() {
		return isMidNight(System.currentTimeMillis());
	}

	/**
	 * True for hours 0 through 6 in the default time zone, that is, up to 06:59:59.999.
	 */
	public static boolean isMidNight(long stamp) {
		boolean ret = false;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(stamp);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour <= 6 && hour >= 0) {
			ret = true;
		}
		return ret;
	}
}
