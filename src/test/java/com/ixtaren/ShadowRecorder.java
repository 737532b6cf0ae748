package com.ixtaren;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

// Robolectric's MediaRecorder always stops; this one can fail to, as a device's does when nothing
// was captured yet, and keeps the recorder that started last.
@Implements(MediaRecorder.class)
public class ShadowRecorder extends ShadowMediaRecorder {
	static boolean stopFails;

	static ShadowRecorder last;

	@Implementation
	protected void start() {
		super.start();
		last = this;
	}

	@Implementation
	protected void stop() {
		if (stopFails)
			throw new RuntimeException("stop failed");
		super.stop();
	}
}
