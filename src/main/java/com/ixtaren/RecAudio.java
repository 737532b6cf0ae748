/*
 * Wraps microphone recording, playback and a loudness probe around static fields, so only one
 * recorder and one player exist at a time. StartRecordAudio pauses background music and writes to
 * a file under GameActivity.getAudioPath(). StopRecordAudio resumes that music and releases the
 * recorder, so the two are used as a pair. GetRecordingLevelMeter opens a second AudioRecord on
 * the microphone only while a recording is active.
 */
package com.ixtaren;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class RecAudio {
	private static MediaRecorder mMediaRecorder;
	private static MediaPlayer mPlayer = null;
	private static File mRecAudioFile = null;
	private static AudioRecord audioRecord;
	private static int bufferSize;
	/**
	 * Sample rate for the level probe only; the MediaRecorder uses its own default format and
	 * encoder.
	 */
	private static int SAMPLE_RATE_IN_HZ = 8000;

	public static void StartRecordAudio(String name)
	{
		try
		{
			// A second start while already recording is ignored, and the first file and recorder
			// are left untouched.
			if(mMediaRecorder != null)
				return;
			
			SoundManager.PauseBackgroundMusic();
			String pathname = GameActivity.getAudioPath()+"/"+name;
			Log.i("test","pathname=="+pathname);
			mRecAudioFile = new File(pathname);
			
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			Log.i("test" ,"设置输出文件的路径 path =="+ mRecAudioFile.getAbsolutePath());
			mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
			mMediaRecorder.prepare();
			//让其开始录音
			mMediaRecorder.start();
		}
		catch(Exception e)
		{
			Log.i("test","哈哈 录音开始错误");
			e.printStackTrace();
			// Releasing and clearing the recorder here lets a later StartRecordAudio try again
			// instead of returning early.
			if(mMediaRecorder != null)
				mMediaRecorder.release();
			mMediaRecorder = null;
		}	
	}
	
	public static int StopRecordAudio()
	{
		// Returns 0 when no recording was started; otherwise it returns 1 if stop succeeded and 0
		// if stop threw.
		if(mRecAudioFile != null && mMediaRecorder != null)
		{
			SoundManager.ResumeBackgroundMusic();
			Log.i("test","StopRecordAudio");
			
			// stop fails when nothing was captured yet; the recorder is released either way.
			int stopped = 1;
			try
			{
				mMediaRecorder.stop();
			}
			catch(RuntimeException e)
			{
				stopped = 0;
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			return stopped;
		}
		return 0;
	}

	public static void PlayBackAudio(String name)
	{
		final String filename = GameActivity.getAudioPath()+"/"+name;  
		
		// The player is created and started on the main thread, and each call replaces mPlayer
		// with a new instance.
		Runnable playback = new Runnable()
		{
			@Override
			public void run() 
			{
				mPlayer = new MediaPlayer();
        	 	try
        	 	{	
        	 		Log.i("test"," PlayBackAudio  mFileName===" + filename);
        	 		mPlayer.setDataSource(filename);  
        	 		mPlayer.prepare();  
        	 		mPlayer.start();  
        	 	}
        	 	catch(Exception e)
        	 	{
        	 		Log.e("test"," 播放录音文件出错啦  name==>"+filename);
        	 	}	
			}
		
		};
		ThreadUtil.runOnMainThread(playback);
	}
	
	/**
	 * Releases the current player and clears the field; does nothing when there is no player.
	 */
	private static void stopAudioPlaying() 
	{  
		if (mPlayer  == null ) 
			return ;  
       
		mPlayer.release(); 
		mPlayer  = null ;  
	} 
	
	public static void DeleteAudio(String name)
	{
		String filename = GameActivity.getAudioPath()+"/"+name;  
		Log.i("test"," DeleteAudio mFileName===" + filename);
		GameActivity.deleteDirectory(filename);
	}
	
	public static int GetRecordingLevelMeter()
	{
		// Returns 1000 when nothing is recording and 5000 when the probe throws; these fixed
		// values stand apart from the computed level.
		if(mMediaRecorder == null)
			return 1000;
		
		try
		{
			bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
		            AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_CONFIGURATION_MONO, 
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
			
			int v;
			long result = 0;
			int r = 0;
			float score = 0;
			// read the audio data
			short[] buffer = new short[bufferSize / 2];
            int length =  audioRecord.read(buffer, 0, buffer.length);
            for (int i=0; i<buffer.length; i++) 
            {
    		      // 这里没有做运算的优化，为了更加清晰的展示代码
            	r = buffer[i] * buffer[i];
    		      result += r; // sum of squared samples
    		}
            
            audioRecord.stop();
            
            // score is the mean of the squared sample values over the count that read reported.
            score = (float) result / length;
    		// The cast happens before the division. For a score of 1,000,000,000 this gives
    		// 100000, the shift gives 50000, and the return divides by 1000 to 50.
    		v=Math.abs((int)score/10000);
    		v=v>>1;
    		Log.d("test", String.valueOf(score));
            Log.i("test","GetRecordingLevelMeter  value="+v);
            
            return v / 1000;
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		// The finally block releases the probe recorder on every path, including after a
    		// return, so each call opens and frees its own AudioRecord.
    		if(audioRecord != null)
    			audioRecord.release();
    		audioRecord = null;
    	}
		return 5000;
	}
}
