package com.ixtaren;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start: does the host's part, then makes the engine's first calls.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity.initPackageInfo();
		GameActivity.initPaths(GameActivity.getPath());
	}
}
