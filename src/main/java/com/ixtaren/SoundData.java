/*
 * Plays one packaged asset through its own MediaPlayer, which is prepared once in the constructor.
 * A failed load, or unload, leaves the player null, so play, pause, resume and setVolume then have
 * no effect on sound. The pause flag is set only by pause() on a playing player and cleared by
 * play, stop and resume, so resume restarts sound that was paused but not sound that was stopped.
 */
package com.ixtaren;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundData {
	private String name;

	private MediaPlayer player;

	private boolean pause;

	public SoundData(String name) {
		this.name = name;
		try {
			AssetFileDescriptor descriptor = GameActivity.app
					.getApplicationContext().getAssets().openFd(name);
			player = new MediaPlayer();
			player.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			player.prepare();
		} catch (Exception e) {
			// An asset that can't be opened plays nothing.
			e.printStackTrace();
			unload();
		}
	}

	/**
	 * The id is the asset name's String.hashCode, so two SoundData built from the same name give
	 * the same id.
	 */
	public int getHashcode() {
		return name.hashCode();
	}

	public void play(boolean loop) {
		if (player == null)
			return;
		try {
			// Stopping and preparing again starts from the beginning, whatever the state.
			player.stop();
			player.prepare();
			player.setLooping(loop);
			player.start();
			pause = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		if (player != null)
			player.stop();
		pause = false;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
			pause = true;
		}
	}

	public void resume() {
		if (player != null && pause) {
			player.start();
			pause = false;
		}
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public void setVolume(float volume) {
		if (player != null)
			player.setVolume(volume, volume);
	}

	public void unload() {
		if (player != null)
			player.release();
		player = null;
	}
}
