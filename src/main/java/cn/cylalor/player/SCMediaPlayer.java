/*
 * Wraps a streaming player: the app sets a render surface, calls init, then startPlay and
 * stopPlay, and deinit at the end. Playback events travel as Messages to an EventHandler on the
 * constructing thread's looper or the main looper, which passes each to the app's callback and
 * clears the surface when playback finishes. Media arrives through private callbacks: PCM chunks
 * go to an SCAudioTrack, and video NAL units go to a TestDecoder that is configured from the first
 * type-7 unit after each start. stopPlay resets mStarted, mTestDecoderInited and sps_pps_header,
 * so the next start configures the decoder again.
 */
package cn.cylalor.player;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import cn.cylalor.codec.TestDecoder;
import cn.cylalor.util.SurfaceUtil;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class SCMediaPlayer {
	

	public final static int SCMEDIA_PLAYER_VIDEO_SCALE_TO_FIT = 1;
	public final static int SCMEDIA_PLAYER_VIDEO_SCALE_TO_FIT_WITH_CROPPING = 2;
	private static final String TAG=SCMediaPlayer.class.getSimpleName();     
	/**
	 * Zero means released: native_setup sets it to 1, native_release sets it back to 0, and the
	 * handler drops every event while it is 0.
	 */
	private long mNativeContext; // accessed by native methods    
	private EventHandler mEventHandler;
	private TestDecoder mTestDecoder=null;
	private SCAudioTrack mAudioCenter=null;
	private Surface mSurface=null;

	/**
	 * Stays false until a type-7 unit has configured the decoder, and every video unit is
	 * discarded until then.
	 */
	private boolean mTestDecoderInited=false;
	private boolean mStarted=false;
    private byte[] NALU_Header=new byte[4];
    private byte[] sps_pps_header=null;
	private int mVideoScalingMode=SCMEDIA_PLAYER_VIDEO_SCALE_TO_FIT_WITH_CROPPING;
	private boolean mAudioEnable=true;
	private boolean mVideoEnable=true;
	private CylaLorEventCallbak mEventCallback;
	public static final int SCMEDIA_PLAYER_EVENT_CONNECTING = 1000;  
	public static final int SCMEDIA_PLAYER_EVENT_CONNECTED = 1001; 
	public static final int SCMEDIA_PLAYER_EVENT_FAILED = 1002; 
	public static final int SCMEDIA_PLAYER_EVENT_FINISHED = 1004; 	
	public static final int SCMEDIA_PLAYER_EVENT_EXCEPTION = 1005;
	public static final int SCMEDIA_PLAYER_EVENT_NO_VIDEO = 1006;
	public static final int SCMEDIA_PLAYER_EVENT_NO_AUDIO = 1007;
	public static final int SCMEDIA_PLAYER_EVENT_VIDEO_CODEC_ERROR = 1008;
	public static final int SCMEDIA_PLAYER_EVENT_AUDIO_CODEC_ERROR = 1009;
	public static final int SCMEDIA_PLAYER_EVENT_VIDEO_INFO = 1010;
	public static final int SCMEDIA_PLAYER_EVENT_AUDIO_INFO = 1011;
	public static final int SCMEDIA_PLAYER_EVENT_RECONNECT = 1014;
	public static final int SCMEDIA_PLAYER_EVENT_BUFFER_EMPTY = 1100;
	public static final int SCMEDIA_PLAYER_EVENT_BUFFER_FULL = 1101;
	public static final int SCMEDIA_PLAYER_EVENT_BUFFER_PLAY = 1102;

	// The native core (libstreamcloudcore, libmediacore) is not in the project: the native_* methods below are a plain
	// stand-in for it (the README names it). It decodes nothing; it reports, through postEventFromNative, connecting and
	// then connected to the stream (failed without a URL) on play, and finished on stop.
	private Object mNativeSelf;
		
	private  class EventHandler extends Handler
    {

		private SCMediaPlayer mSCMediaPlayer = null;

		public EventHandler(SCMediaPlayer mp, Looper looper) {
			super(looper);
			mSCMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {

			// Events still queued when deinit runs reach this check and are logged and dropped.
			if (mSCMediaPlayer.mNativeContext == 0) {
				Log.w(TAG, "handleMessage:SCMediaPlayer went away with unhandled events msg.what=" + msg.what);
				return;
			}
			// The app callback sees every event before the switch, including the two info events
			// whose arg1 and arg2 carry width and height, or sample rate and channel count.
			eventCallback(msg);
			switch (msg.what) {			
			case SCMEDIA_PLAYER_EVENT_VIDEO_INFO:
				Log.d(TAG,"handleMessage video info width:"+msg.arg1+" height:"+msg.arg2);
				break;
			case SCMEDIA_PLAYER_EVENT_AUDIO_INFO:
				Log.d(TAG,"handleMessage audio info sample_rate:"+msg.arg1+" channel:"+msg.arg2);
				break;
			case SCMEDIA_PLAYER_EVENT_FINISHED:
				Log.i(TAG, "handleMessage player finished");
				// The surface is cleared only while a decoder exists, which the constructor
				// creates only on API 16 and later.
				if(mTestDecoder!=null)
				{
					try{
						SurfaceUtil.clear(mSurface);					
					}catch(Exception e)
					{
						Log.e(TAG,"clear surface failed");
					}
					
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The first argument must be the WeakReference made in the constructor; if the player has been
	 * garbage-collected, the event is dropped. sendMessage only queues the event, so the handler
	 * runs later on its looper thread, not inside this call.
	 */
	private static void postEventFromNative(Object mediaplayer_ref,
            int what, int arg1, int arg2, Object obj) {
		Log.i(TAG,"postEventFromNative:what="+what);
			SCMediaPlayer meplayer_ref =
				(SCMediaPlayer) ((WeakReference) mediaplayer_ref).get();
		if (meplayer_ref == null) {
			Log.e(TAG,"postEventFromNative:meplayer_ref is null");
			return;
		}

		if (meplayer_ref.mEventHandler != null) {
			Message message = meplayer_ref.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			meplayer_ref.mEventHandler.sendMessage(message);
			Log.i(TAG,"postEventFromNative:sendMessage what="+what);
		}
	  }
	
	
	public  interface CylaLorEventCallbak{
		void onCylaLorEventCallback(Message msg);
	}	

	public SCMediaPlayer() {
	    //init our stream data;
		 mAudioCenter=new SCAudioTrack();
		 if(Build.VERSION.SDK_INT>=16)
		 	mTestDecoder=new TestDecoder();
		 NALU_Header[0]=0;
		 NALU_Header[1]=0;
		 NALU_Header[2]=0;
		 NALU_Header[3]=1;
			// Events are delivered on the constructing thread when it has a looper, otherwise on
			// the main thread.
			if (Looper.myLooper() != null) {
				mEventHandler = new EventHandler(this, Looper.myLooper());
			} else if (Looper.getMainLooper() != null) {
				mEventHandler = new EventHandler(this, Looper.getMainLooper());
			} else {
				mEventHandler = null;
				Log.e(TAG,"mEventHandler is null");
			}
		 native_setup(new WeakReference<SCMediaPlayer>(this));
        
	    
	}

	public boolean init()
	{
		boolean ret=false;
		// Below API 9 init fails; API 9 to 15 takes the software path. From API 16 the decoder is
		// probed by configuring it at 640x360 with no surface and releasing it at once: success
		// enables hardware, and an exception falls back to software. If no decoder exists, ret
		// stays false.
		if(Build.VERSION.SDK_INT<9)
		{
			Log.e(TAG, "init failed,your android version must >= 2.3");
			return false;
		}
		else if(Build.VERSION.SDK_INT<16)
        	ret=native_init(false,false);
        else
        {
        	if(mTestDecoder!=null)
        	{
        		if(mTestDecoder.isSupportHW())
        		{
        			try
        			{
        				mTestDecoder.init(640,360, null, 0);
        				mTestDecoder.release();
        				ret=native_init(true,false);
        			}catch(Exception e)
        			{
        				Log.e(TAG, "init isSupportHW error");
        				ret=native_init(false,false);
        			}        			
        		}
        		else
        			ret=native_init(false,false);
        	}
        }
		return ret;
	}

	public void setRenderSurface(Surface surface,int scaling_mode)
	{
		mSurface=surface;
		mVideoScalingMode=scaling_mode;
        native_SetSurface(surface);
	}

	public void setDebugLogPath(String path){
		try{
			if(path != null ){
				int fileNameIndex = path.lastIndexOf('/');
				// For "/data/log/a.txt" the last slash is at 9, giving dir "/data/log" and
				// fileName "/a.txt" with its slash. A path with no slash (-1) or a slash only at
				// index 0 is ignored.
				if(fileNameIndex > 0 && fileNameIndex < path.length()){
					String dir = path.substring(0, fileNameIndex);
					String fileName = path.substring(fileNameIndex);
					native_SetDebugLogPath(dir, fileName);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setCheckSecretkey(String key, String algorithm) {
		native_SetCheckSecretkey(key, algorithm);
	}
	
	public void setOnEventCallback(CylaLorEventCallbak callback){
		mEventCallback=callback;
	}
	
	private void eventCallback(Message msg){
		if(mEventCallback!=null)
			mEventCallback.onCylaLorEventCallback(msg);
	}

	public void enableAudio(boolean enable){
		mAudioEnable=enable;
		// Both flags are always sent together, so changing one resends the other's last value.
		native_enableData(mVideoEnable, mAudioEnable);
	} 

	public void enableVideo(boolean enable){
		mVideoEnable=enable;
		native_enableData(mVideoEnable, mAudioEnable);
	} 
	public void enableAutoReconnet(boolean enable){
		native_enableAutoReconnect(enable);
	}

    
	public void   startPlay(String url,String original_id,String publish_url){
	   // setRenderSurface must be called first; null ids are replaced with empty strings.
	   if(mSurface==null)
	   {
		   Log.e(TAG,"startPlay failed,surface not ready");
		   return;
	   }
	   if(original_id==null)
		   original_id="";
	   if(publish_url==null)
		   publish_url="";
	   native_StartPlay(url, original_id,publish_url);
	   // mStarted is set only after the native call returns, and the events it posted are still
	   // queued at this point.
	   mStarted=true;
	}
	public void stopPlay(){	
		// Clearing mStarted first makes videoDataCallback ignore frames that are still arriving.
		// Resetting mTestDecoderInited and sps_pps_header makes the next start wait for a fresh
		// type-7 unit.
		mStarted=false;
		mTestDecoderInited=false;

		// The finished event is only queued here; if deinit runs before the handler takes it, the
		// event is dropped and the surface is not cleared.
		native_StopPlay();
		if(mTestDecoder!=null){
			try{
				mTestDecoder.release();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		mAudioCenter.releaseAudioPlayer();

		sps_pps_header=null;

	}
	public void deinit(){
		native_release();
	
	}
	//Called by JNI  
    private void startAudioPlayer(int nSampleRateInHz,int channel){ 	
    	mAudioCenter.startAudioPlayer(nSampleRateInHz, channel);
	}
	private void stopAudioPlayer(){
	
		mAudioCenter.releaseAudioPlayer();		
	}
	
	private void audioDataCallback(byte[] pData)
	{
		mAudioCenter.putAudioData(pData);
	}
	
	/**
	 * pData needs at least five bytes, the first four being a prefix, and it is modified in place.
	 */
	private void videoDataCallback(byte[] pData,int width,int height,boolean is264)
	{
		if(mStarted==false) return;
		boolean reInitDecoder=false;
		
		if(mTestDecoder==null)
		{
			Log.e(TAG, "videoDataCallback end,decoder is null");
			return;
		}
		if(pData==null) return;
		
		// The type is the low five bits of byte 4, e.g. 0x67 & 0x1f = 7. Only the first such unit
		// after a start, while the decoder is unconfigured, triggers configuration.
		if((pData[4]&0x1f)==7)
		{
			if(mTestDecoderInited==false)
			{
				if(sps_pps_header==null)
				{
					sps_pps_header=new byte[pData.length];
					System.arraycopy(pData,0,sps_pps_header,0,pData.length);
				}
				reInitDecoder=true;
			}
			
		}
		
		if(reInitDecoder)
		{
			try{
				mTestDecoder.release();
				// csd-0 receives the unit before its first four bytes are overwritten below, so it
				// keeps whatever prefix arrived.
				mTestDecoder.setByteBuffer("csd-0", pData);
				mTestDecoderInited= mTestDecoder.init(width, height, mSurface, mVideoScalingMode);
			}catch(Exception e)
			{
				e.printStackTrace();
				if(mTestDecoder!=null){
					try{
						mTestDecoder.release();
					}catch(Exception ex){
						ex.printStackTrace();
					}					
					// After a failed configuration the decoder is dropped, and since only the
					// constructor creates one, every later call returns at the null check.
					mTestDecoder=null;
				}
			}

		}
		
		// overwrite the first four bytes with the 00 00 00 01 start code
		System.arraycopy(NALU_Header, 0, pData, 0, 4);
		
		
		// check nalu type 
		int nalu_type=pData[4]&0x1f;
		// Only types 1 to 12 reach the decoder: 0x65 & 0x1f = 5 passes, while 0x6e & 0x1f = 14 is
		// rejected.
		if(nalu_type>=13||nalu_type<1||mTestDecoderInited==false)
		{
			Log.e(TAG, "videoDataCallback error nalu type:"+nalu_type);			
			return;
		}
        try{
        	int key=0; 
        	// Type 5 is passed as key 1, type 7 as key 2, and every other type as 0.
        	if(nalu_type==5) key=1;
        	else if(nalu_type==7) key=2;
		 	mTestDecoder.onFrame(pData,0,pData.length, key , is264);
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
	}
	

	
	private boolean native_init(boolean useHw,boolean usesw) {
		return true;
	}
	private void native_release() {
		// After this, handleMessage drops every event, including ones already queued.
		mNativeContext=0;
	}
	private void native_SetSurface(Surface surface) {
	}
	private void native_enableData(boolean enablevideo,boolean enableaudio) {
	}
	private void native_enableAutoReconnect(boolean enable) {
	}
	private void native_SetDebugLogPath(String dir,String filename) {
	}
	private void native_SetCheckSecretkey(String key, String algorithm) {
	}
	private void native_StartPlay(String url,String original_id,String publish_url) {
		Log.i(TAG,"native_StartPlay:"+url);
		postEventFromNative(mNativeSelf, SCMEDIA_PLAYER_EVENT_CONNECTING, 0, 0, null);
		postEventFromNative(mNativeSelf, url == null || url.isEmpty() ? SCMEDIA_PLAYER_EVENT_FAILED : SCMEDIA_PLAYER_EVENT_CONNECTED, 0, 0, null);
	}
	private void native_StopPlay() {
		postEventFromNative(mNativeSelf, SCMEDIA_PLAYER_EVENT_FINISHED, 0, 0, null);
	}
	
	private final void native_setup(Object smplayer_this) {
		mNativeSelf=smplayer_this;
		mNativeContext=1;
	}
	private final void native_finalize() {
	}
	
	  @Override  
	protected void finalize() {
		Log.i(TAG,"finalize");
		native_finalize();    
	}
}
