/*
 * Plays raw 16-bit PCM audio through one streaming AudioTrack held in a single field.
 * startAudioPlayer builds and starts the track for a sample rate and channel count, putAudioData
 * pushes byte chunks into it, and releaseAudioPlayer stops and frees it. Chunks pushed while no
 * track exists are dropped.
 */
package cn.cylalor.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class SCAudioTrack {
	private static final  String TAG="SCAudioTrack";
  //播放音频
	private AudioTrack mAudioTrack=null;
	
	public void putAudioData(byte[] data){
		if(mAudioTrack!=null){
			// In stream mode this call can wait until the track has room for the whole chunk.
			mAudioTrack.write(data, 0, data.length);
		}
	}
	public void startAudioPlayer(int sampleRate,int channel) {

	   // Starting again frees the old track first, so only one track plays at a time.
	   if (mAudioTrack!=null)
	   {
	     releaseAudioPlayer();
	   }

	  try {

	    //Audio parameters.
	    int channelConfig=AudioFormat.CHANNEL_OUT_MONO;
	    // Only a count of 1 gives mono; any other value, including 0 or 6, gives stereo.
	    if (channel==1)
	    	channelConfig=AudioFormat.CHANNEL_OUT_MONO;
	    else
	    	channelConfig=AudioFormat.CHANNEL_OUT_STEREO;
	 
	    int audioFormat=AudioFormat.ENCODING_PCM_16BIT;
	    Log.d(TAG,"sampleRate:"+sampleRate+" channels:"+channel);
	    // The buffer is twice the platform minimum, e.g. a minimum of 3528 bytes gives 7056.
	    int minPlayBufSize =  AudioTrack.getMinBufferSize(sampleRate,//采样率,
	                                              channelConfig,//电道数目
	                                              audioFormat)*2;//位数
	    mAudioTrack=new AudioTrack(AudioManager.STREAM_MUSIC,// 音频流，一般为AudioManager.STREAM_MUSIC
                sampleRate,//采样率
                channelConfig,//电道数目
                audioFormat,//数据位宽
                minPlayBufSize,//数据块缓冲区大小
				AudioTrack.MODE_STREAM);//数据流模式

		//Init track.
		if(mAudioTrack == null)
		{
		    Log.d(TAG,"Init AudioTrack error");
		    return ;
		}
		else 
		{
			Log.d(TAG,"AudioTrack Init minPlayBufSize = " + minPlayBufSize);
		}
		mAudioTrack.play();
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	}

	public void releaseAudioPlayer() 
	{
	  if(mAudioTrack!=null)
	  {
	    try 
	    { 
	    	mAudioTrack.stop();
	    	mAudioTrack.release();
	    	mAudioTrack=null;
	    } 
	    catch (Exception e) 
	    { 
	    	e.printStackTrace();
	    }
	 }
	  Log.d(TAG,"Release AudioPlayer");
	}
}
