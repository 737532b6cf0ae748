package com.ixtaren;

import android.media.SoundPool;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

// Robolectric's SoundPool loads nothing from a descriptor; this one gives each load an id and each
// play a stream id, as a device does, loads nothing once released, and keeps what was last played
// and stopped.
@Implements(SoundPool.class)
public class ShadowEffectPool extends ShadowSoundPool {
	static int lastId;

	static float playedVolume = -1;

	static int stoppedId;

	static int lastStreamId = 1000;

	private boolean released;

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) {
		return released ? 0 : ++lastId;
	}

	@Implementation
	protected void native_release() {
		released = true;
	}

	@Implementation
	protected int _play(int soundID, float leftVolume, float rightVolume,
			int priority, int loop, float rate, int playerIId) {
		playedVolume = leftVolume;
		return ++lastStreamId;
	}

	@Implementation
	protected void stop(int streamID) {
		stoppedId = streamID;
	}
}
