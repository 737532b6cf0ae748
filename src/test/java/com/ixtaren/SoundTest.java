/*
 * Exercises SoundManager and RecAudio under Robolectric, reading results from the ShadowEffectPool
 * and ShadowRecorder statics and from Robolectric's media shadows. setUp launches GameActivity,
 * makes every MediaPlayer report a 1000 ms medium, collects each player as it is created, and
 * resets both volumes to 1. tearDown stops background music and unloads all media effects after
 * each test. Players are checked by creation order, with lastPlayer reading the newest.
 */
package com.ixtaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	/**
	 * Every MediaPlayer created during the test, in creation order, so index 0 is the first one.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() {
		Robolectric.buildActivity(GameActivity.class).setup();
		// Any data source reports a 1000 ms length with no preparation delay, so prepare completes
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SoundManager.SetEffectVolume(1);
		SoundManager.SetBackgoundMusicVolume(1);
	}

	@After
	public void tearDown() {
		SoundManager.StopBackgroundMusic();
		SoundManager.UnloadAllMediaSoundEffect();
	}

	/**
	 * Shadow of the newest player, from which volume, state and data source are read.
	 */
	private ShadowMediaPlayer lastPlayer() {
		return shadowOf(players.get(players.size() - 1));
	}

	@Test
	public void soundEffectsLoadOncePlayAtTheEffectVolumeAndUnload() {
		// Loading the same name twice returns the same id, so sounds are kept by name.
		int id = SoundManager.LoadSoundEffect("hit.mp3");
		assertNotEquals(0, id);
		assertEquals(id, SoundManager.LoadSoundEffect("hit.mp3"));

		SoundManager.SetEffectVolume(0.5f);
		// The effect volume becomes the stream's volume: at 0.5 the shadow records 0.5.
		SoundManager.PlayEffect(id, true);
		assertEquals(0.5f, ShadowEffectPool.playedVolume, 0);
		// Stopping by the sound's id stops the stream that it plays in.
		SoundManager.StopEffect(id);
		// Stream ids are counted separately from sound ids, so this passes only if StopEffect maps
		// the sound id to its stream.
		assertEquals(ShadowEffectPool.lastStreamId, ShadowEffectPool.stoppedId);
		// At effect volume 0, PlayEffect never reaches SoundPool.play, so the recorded volume
		// keeps its -1 marker.
		SoundManager.SetEffectVolume(0);
		ShadowEffectPool.playedVolume = -1;
		SoundManager.PlayEffect(id, false);
		assertEquals(-1, ShadowEffectPool.playedVolume, 0);
		ShadowEffectPool.stoppedId = 0;
		// The last stream played is still the one started at volume 0.5, because the muted call
		// started none, and StopAllEffect must stop it.
		SoundManager.StopAllEffect();
		assertEquals(ShadowEffectPool.lastStreamId, ShadowEffectPool.stoppedId);

		// After unloading, the name loads under a new id instead of the cached one.
		SoundManager.UnloadSoundEffect(id);
		assertNotEquals(id, SoundManager.LoadSoundEffect("hit.mp3"));
		SoundManager.UnloadAllSoundEffect();
		// The shadow returns 0 for loads on a released pool, so a nonzero id shows that the pool
		// used after UnloadAllSoundEffect isn't a released one.
		assertNotEquals(0, SoundManager.LoadSoundEffect("hit.mp3"));
	}

	@Test
	public void volumesAreClampedToZeroToOne() {
		// Out-of-range volumes are clamped, not rejected: 2 becomes 1 and -1 becomes 0, and
		// likewise 3 and -3 for music.
		SoundManager.SetEffectVolume(2);
		assertEquals(1, SoundManager.GetEffectVolume(), 0);
		SoundManager.SetEffectVolume(-1);
		assertEquals(0, SoundManager.GetEffectVolume(), 0);
		SoundManager.SetBackgoundMusicVolume(3);
		assertEquals(1, SoundManager.GetBackgoundMusicVolume(), 0);
		SoundManager.SetBackgoundMusicVolume(-3);
		assertEquals(0, SoundManager.GetBackgoundMusicVolume(), 0);
	}

	@Test
	public void mediaEffectsPlayStopAndUnloadByTheNamesHashCode() {
		// Media effect ids are the name's hashCode, and loading the name again reuses the entry,
		// so soundData holds one.
		int id = SoundManager.LoadMediaSoundEffect("hit.ogg");
		assertEquals("hit.ogg".hashCode(), id);
		assertEquals(id, SoundManager.LoadMediaSoundEffect("hit.ogg"));
		assertEquals(1, SoundManager.soundData.size());

		SoundManager.SetEffectVolume(0.25f);
		// Loops when asked, and sets the player's volume to the effect volume of 0.25.
		SoundManager.PlayMediaEffect(id, true);
		assertTrue(players.get(0).isPlaying());
		assertTrue(players.get(0).isLooping());
		assertEquals(0.25f, lastPlayer().getLeftVolume(), 0);

		SoundManager.StopMediaEffects(new int[] { id });
		assertFalse(players.get(0).isPlaying());
		SoundManager.PlayMediaEffect(id, false);
		assertTrue(players.get(0).isPlaying());
		SoundManager.StopAllMediaEffect();
		assertFalse(players.get(0).isPlaying());

		// Unloading removes the entry and releases the player, which Robolectric shows as the END
		// state.
		SoundManager.UnloadMediaSoundEffect(id);
		assertEquals(0, SoundManager.soundData.size());
		assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
	}

	@Test
	public void backgroundMusicPlaysOneAtATime() {
		SoundManager.PlayBackgroundMusic("hit.ogg", true);
		MediaPlayer first = players.get(0);
		// IsPlayingBackgroundMusic reports as an int, 1 while music plays and 0 otherwise.
		assertEquals(1, SoundManager.IsPlayingBackgroundMusic());

		// New music stops the previous player, so only one plays, and a volume change applies to
		// the newest player.
		SoundManager.PlayBackgroundMusic("hit.ogg", false);
		assertFalse(first.isPlaying());
		assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
		SoundManager.SetBackgoundMusicVolume(0.5f);
		assertEquals(0.5f, lastPlayer().getLeftVolume(), 0);

		SoundManager.PauseBackgroundMusic();
		assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
		SoundManager.ResumeBackgroundMusic();
		assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
		SoundManager.StopBackgroundMusic();
		assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
	}

	@Test
	public void pauseAndResumeTouchOnlyWhatWasPlaying() {
		int id = SoundManager.LoadMediaSoundEffect("hit.ogg");
		SoundManager.PlayMediaEffect(id, true);
		SoundManager.PlayBackgroundMusic("hit.ogg", true);

		// OnPause pauses both the effect and the music, and OnResume restarts both.
		SoundManager.OnPause();
		assertFalse(players.get(0).isPlaying());
		assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
		SoundManager.OnResume();
		assertTrue(players.get(0).isPlaying());
		assertEquals(1, SoundManager.IsPlayingBackgroundMusic());

		// Stopped music must stay silent through a later pause and resume, while the looping
		// effect is paused and resumed again.
		SoundManager.StopBackgroundMusic();
		SoundManager.OnPause();
		SoundManager.OnResume();
		assertTrue(players.get(0).isPlaying());
		assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
	}

	@Test
	public void vibrateVibratesTheDevice() {
		SoundManager.Vibrate();

		assertTrue(shadowOf((Vibrator) GameActivity.app
				.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void voiceMessagesRecordPlayBackAndDelete() throws Exception {
		GameActivity.initPackageInfo();
		SoundManager.PlayBackgroundMusic("hit.ogg", true);
		// Before any recording starts, the meter reads 1000, even with music playing.
		assertEquals(1000, RecAudio.GetRecordingLevelMeter());

		RecAudio.StartRecordAudio("voice.amr");
		// Starting a recording pauses the background music.
		assertEquals(0, SoundManager.IsPlayingBackgroundMusic());
		// The meter reads 16-bit samples and gives back the microphone.
		List<AudioRecord> records = new ArrayList<AudioRecord>();
		// The meter builds its own AudioRecord; the provider keeps each one and fills every read
		// with samples of 15000.
		ShadowAudioRecord.setSourceProvider(record -> {
			records.add(record);
			return new AudioRecordSource() {
				public int readInShortArray(short[] data, int offset, int size,
						boolean blocking) {
					Arrays.fill(data, offset, offset + size, (short) 15000);
					return size;
				}
			};
		});
		assertEquals(11, RecAudio.GetRecordingLevelMeter());
		// STATE_UNINITIALIZED is how a released AudioRecord reports itself after the meter's call.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, records.get(0).getState());
		// Stopping returns 1 and resumes the music; a second stop with nothing recording returns
		// 0.
		assertEquals(1, RecAudio.StopRecordAudio());
		assertEquals(1, SoundManager.IsPlayingBackgroundMusic());
		assertEquals(0, RecAudio.StopRecordAudio());

		File voice = new File(GameActivity.getAudioPath(), "voice.amr");
		RecAudio.PlayBackAudio("voice.amr");
		// Playback may be posted to the main thread, so the looper is idled before checking that
		// the newest player holds the recording's path and has started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(voice.getPath()),
				lastPlayer().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

		// The file is created only now, so DeleteAudio is seen removing a real file.
		voice.getParentFile().mkdirs();
		voice.createNewFile();
		RecAudio.DeleteAudio("voice.amr");
		assertFalse(voice.exists());
	}

	@Test
	public void aStopThatFailsReleasesTheRecorder() {
		GameActivity.initPackageInfo();
		RecAudio.StartRecordAudio("voice.amr");
		// stopFails makes the recorder's stop throw. StopRecordAudio must then return 0 and still
		// release the recorder.
		ShadowRecorder.stopFails = true;
		try {
			assertEquals(0, RecAudio.StopRecordAudio());
			assertEquals(ShadowMediaRecorder.STATE_RELEASED, ShadowRecorder.last
					.getState());
		} finally {
			// The flag is static, so it is reset in finally to keep later recordings from failing.
			ShadowRecorder.stopFails = false;
		}
		// A later recording starts afresh.
		RecAudio.StartRecordAudio("voice.amr");
		// A second start and stop returns 1, so the failed stop left no recorder held.
		assertEquals(1, RecAudio.StopRecordAudio());
	}
}
