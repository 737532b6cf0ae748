/*
 * Formats timestamps and finds day boundaries in a configurable time zone, defaulting to GMT+8.
 * SetTimeZone changes the zone string that both conversions use. It also stores a separate number
 * that only GetLimitedTimeZoneNumber reads back.
 */
package com.ixtaren;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Utilities  extends Activity{
	/**
	 * Every field ends with a colon, so the day-of-week number can be appended directly.
	 */
	private static final String FORMAT = "yyyy:MM:dd:HH:mm:ss:";
	private static String TimeZoneString = "GMT+8";
	private static int TimeZoneNumber = 8;
	
	public static int GetLimitedTimeZoneNumber()
	{
		return TimeZoneNumber;
	}
	
	public static void SetTimeZone(int TimeZoneNumber_in, String TimeZoneString_in)
	{
		TimeZoneNumber = TimeZoneNumber_in;
		TimeZoneString = TimeZoneString_in;
	}
	
	// Formats a millisecond timestamp as yyyy:MM:dd:HH:mm:ss: followed by the day of week
	public static String GetUTCPlus8BrokenDownTime(long timeStamp) {		
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone(TimeZoneString));
		String retStr = sdf.format(timeStamp);

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TimeZoneString));
		cal.setTime(new Date(timeStamp));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result ends with a colon
		// and that digit.
		retStr += cal.get(Calendar.DAY_OF_WEEK);
		System.out.println("ok in Utilities::GetUTCPlus8BrokenDownTime timeStamp:" + timeStamp + " formated String:" + retStr);
		return retStr;
	}

	// Returns the start (in seconds) of the day that holds the given timestamp in seconds, in the configured time zone
	public static long GetUTCPlus8DayStartTimeStamp(long timeStamp) {		
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TimeZoneString));
		// The input is in seconds and Calendar works in milliseconds, hence the factor of 1000
		// here and the division below.
		cal.setTimeInMillis(timeStamp*1000);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);	
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		// For example, in GMT+8 a timestamp 10 hours into the local day returns that timestamp
		// minus 36000.
		long retTimeStamp = cal.getTimeInMillis()/1000;
		System.out.println("ok in Utilities::GetUTCPlus8DayStartTimeStamp timeStamp:" + timeStamp + " afterAdjustment:" + retTimeStamp);
		return retTimeStamp;
	}
}
