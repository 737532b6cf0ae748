/*
 * Checks that Utilities formats times and finds day starts in the zone set by SetTimeZone,
 * restoring GMT+8 after each test.
 */
package com.ixtaren;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	// 2014-01-01 20:30:15 UTC, a Wednesday.
	private static final long TIME = 1388608215L;

	@After
	public void tearDown() {
		Utilities.SetTimeZone(8, "GMT+8");
	}

	@Test
	public void timesFollowTheSetTimeZone() {
		assertEquals(8, Utilities.GetLimitedTimeZoneNumber());
		// The fields are year:month:day:hour:minute:second:weekday, and the Wednesday reads as 4
		// and the next day as 5, so Sunday counts as 0. This call takes milliseconds, hence TIME *
		// 1000.
		assertEquals("2014:01:02:04:30:15:5",
				Utilities.GetUTCPlus8BrokenDownTime(TIME * 1000));
		// The result is the local midnight, in seconds: 4:30:15 before TIME in GMT+8 and 15:30:15
		// before it in GMT-5.
		assertEquals(1388592000L, Utilities.GetUTCPlus8DayStartTimeStamp(TIME));

		Utilities.SetTimeZone(-5, "GMT-5");
		assertEquals(-5, Utilities.GetLimitedTimeZoneNumber());
		assertEquals("2014:01:01:15:30:15:4",
				Utilities.GetUTCPlus8BrokenDownTime(TIME * 1000));
		assertEquals(1388552400L, Utilities.GetUTCPlus8DayStartTimeStamp(TIME));
	}
}
