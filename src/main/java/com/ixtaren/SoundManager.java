/*
 * Plays game audio through two separate effect systems and one background track, all held in
 * static state. LoadMediaSoundEffect creates SoundData objects in soundData, each identified by
 * the hash code of its name. LoadSoundEffect loads sounds into a shared SoundPool and tracks them
 * in loadTable by pool ID, along with the last stream started. A single SoundData serves as
 * background music and is replaced on each PlayBackgroundMusic call. OnPause pauses whatever is
 * playing and flags it, and OnResume resumes only the flagged items.
 */
package com.ixtaren;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.Vector;

public class SoundManager {

	public static Vector<SoundData> soundData = new Vector<SoundData>();
	static SoundData background;
	static float backgroundVolume = 1f;
	static float effectVolume = 1f;
	/**
	 * Allows up to 10 concurrent streams on the music stream; UnloadAllSoundEffect replaces this
	 * pool rather than reusing it.
	 */
	static SoundPool effectPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	/**
	 * One loadTable entry holds the pool sound ID, the stream ID from the latest PlayEffect and
	 * the name the sound was loaded under.
	 */
	private static class EffectData
	{
		public int effectID;
		public int streamID;
		public String effectName;
	}
	
	public static int LoadMediaSoundEffect(String name)
	{
		// The name's hash code is the handle, so loading the same name again returns the existing
		// entry and creates no duplicate.
		int hashcode = name.hashCode();
		SoundData sd = FindMediaSoundEffect(hashcode);
		if(sd != null)
			return hashcode;
		sd = new SoundData(name);
		soundData.add(sd);
		return hashcode;
	}
	
	public static void UnloadMediaSoundEffect(int Id)
	{
		SoundData sd = FindMediaSoundEffect(Id);
		if(sd != null)
		{
			sd.unload();
			soundData.remove(sd);
		}
	}
	
	public static void UnloadAllMediaSoundEffect()
	{
		for(int i=0; i<soundData.size(); i++)
		{
			SoundData sd = soundData.elementAt(i);
			sd.unload();			
		}
		soundData.clear();
	}
	
	private static SoundData FindMediaSoundEffect(int Id)
	{
		for(int i=0; i<soundData.size(); i++)
		{
			SoundData sd = soundData.elementAt(i);
			if(Id == sd.getHashcode())
			{
				return sd;				
			}
		}
		return null;
	}

	public static void PlayMediaEffect(int Id, boolean loop)
	{
		// A zero effect volume skips playback entirely instead of playing silently.
		if(effectVolume == 0) return;
		
		SoundData sd = FindMediaSoundEffect(Id);
		if(sd != null)
		{
			sd.setVolume(effectVolume);
			sd.play(loop);
		}
	}
	
	public static void StopMediaEffect(int Id)
	{
		SoundData sd = FindMediaSoundEffect(Id);
		if(sd != null)
		{
			sd.stop();
		}
	}

	public static void StopMediaEffects(int[] ids) 
	{
		for(int i=0; i<ids.length; i++)
		{
			StopMediaEffect(ids[i]);
		}
	}
	
	public static void StopAllMediaEffect() 
	{
		for(int i=0; i<soundData.size(); i++)
		{
			SoundData sd = soundData.elementAt(i);
			if(sd.isPlaying())
				sd.stop();
		}
	}
	
	public static void SetEffectVolume(float volume){		
		// Clamps the volume to the range 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
		if(volume < 0){
			volume = 0;
		}
		if(volume > 1){
			volume = 1;
		}
		effectVolume = volume;
	}
	
	
	public static float GetEffectVolume(){
		return effectVolume;
	}
	
	
	public static void StopAllEffect(){
		for(int i=0; i<loadTable.size(); i++)
		{
			effectPool.stop(loadTable.elementAt(i).streamID);
		}
	}
	
	/**
	 * 100 is only the initial capacity; the Vector grows as entries are added.
	 */
	static Vector<EffectData> loadTable = new Vector<EffectData>(100);
	
	private static int FindSoundEffect(String name)
	{
		for(int i=0; i<loadTable.size(); i++)
		{
			EffectData ed = loadTable.elementAt(i);
			// Matches by reference or by equals, so a null name matches an entry stored with a
			// null name.
			if(name == ed.effectName || (name != null && name.equals(ed.effectName)))
			{
				return ed.effectID;
			}
		}
		// 0 means not found. A failed load also stores 0, so a later call with that name attempts
		// the load again.
		return 0;
	}

	private static int FindSoundEffectIndex(int id)
	{
		for(int i=0; i<loadTable.size(); i++)
		{
			EffectData ed = loadTable.elementAt(i);
			if(id == ed.effectID)
			{
				return i;
			}
		}
		return -1;
	}
	
	public static int LoadSoundEffect(String name)
	{
		int id = FindSoundEffect(name);
		if(id != 0)
			return id;

		// the .ogg asset is loaded in place of the .mp3 name
		try
		{
			// split takes a regex, so the dot matches any character. "hit.mp3" yields "hit" and
			// opens the asset "hit.ogg", while a name without ".mp3" keeps its whole text before
			// ".ogg".
			String[] nameParts = name.split(".mp3");
			AssetFileDescriptor descriptor = GameActivity.app.getApplicationContext().getAssets().openFd( nameParts[0] + ".ogg");
			id = effectPool.load(descriptor, 1);
			descriptor.close();
		}
		catch(Exception e)
		{		
		}

		// The entry is recorded even when loading threw, with id still 0.
		EffectData ed = new EffectData();
		ed.effectID = id;
		ed.effectName = name;
		loadTable.add(ed);
		return id;
	}
	
	public static void UnloadSoundEffect(int id)
	{
		effectPool.unload(id);
		int i = FindSoundEffectIndex(id);
		if(i >= 0) loadTable.remove(i);
	}
	
	public static void UnloadAllSoundEffect()
	{
		effectPool.release();
		// A released SoundPool cannot be used again, so a new one with the same settings takes its
		// place.
		effectPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		loadTable.removeAllElements();
	}

	public static void PlayEffect(int id, boolean loop)
	{
		float volume = effectVolume;
		if(volume == 0) return;
		// A loop count of -1 repeats until stopped, and 0 plays once. Only the newest stream ID is
		// kept, so StopEffect stops the latest play of that sound.
		int streamID = effectPool.play(id, volume, volume, 0, loop ? -1 : 0, 1.0f);
		int i = FindSoundEffectIndex(id);
		if(i >= 0) loadTable.elementAt(i).streamID = streamID;
	}
	
	public static void StopEffect(int id)
	{
		int i = FindSoundEffectIndex(id);
		if(i >= 0) effectPool.stop(loadTable.elementAt(i).streamID);
	}

	public static void StopEffects(int[] ids) 
	{
		for(int i=0; i<ids.length; i++)
		{
			StopEffect(ids[i]);
		}
	}
	
	public static void PlayBackgroundMusic(String name, boolean loop)
	{
		// The old track is stopped and dropped before a new SoundData is built with the stored
		// volume.
		if(background != null)
		{
			background.stop();
			background = null;
		}

		background = new SoundData(name);
		background.setVolume(backgroundVolume);
		background.play(loop);
	}
	
	public static int IsPlayingBackgroundMusic()
	{
		if (background != null)
		{
			if(background.isPlaying())
			{
				return 1;
			}
		}
		return 0;
	}

	public static void StopBackgroundMusic()
	{
		if(background != null)
			background.stop();
	}
	
	public static void PauseBackgroundMusic()
	{
		if(background != null)
			background.pause();
	}
	
	public static void ResumeBackgroundMusic()
	{
		if(background != null)
			background.resume();
	}

	public static void SetBackgoundMusicVolume(float volume)
	{
		if(volume < 0) volume = 0;
		if(volume > 1) volume = 1;
		// The stored volume also applies to any track started later.
		backgroundVolume = volume;
		if(background != null)
			background.setVolume(backgroundVolume);
	}

	public static float GetBackgoundMusicVolume()
	{
		return backgroundVolume;
	}

	public static void Vibrate()
	{
		Vibrator vibrator = (Vibrator) GameActivity.app.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	public static void OnResume() 
	{
		for(int i=0; i<soundData.size(); i++)
 		{
 			SoundData sd = soundData.elementAt(i);
 			// Only items flagged by OnPause are resumed, and their flag is cleared.
 			if(sd.isPause())
 			{
 				sd.resume();
 				sd.setPause(false);
 			}
 		}
		if(background != null)
		{
			if(background.isPause())
			{
				background.resume();
				background.setPause(false);
			}
		}
	}

	public static void OnPause() 
	{
		for(int i=0; i<soundData.size(); i++)
 		{
 			SoundData sd = soundData.elementAt(i);
 			// Each playing item is paused and flagged, so OnResume can tell these apart from items
 			// that were already stopped.
 			if(sd.isPlaying())
 			{
 				sd.pause();
 				sd.setPause(true);
 			}
 		}
 		
		if(background != null)
		{
			if(background.isPlaying())
			{
				background.pause();
				background.setPause(true);
			}
		}
 		
	}
}
