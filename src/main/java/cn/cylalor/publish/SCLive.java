package cn.cylalor.publish;

import android.media.MediaCodec;
import android.util.Log;

import cn.cylalor.codec.TestEncoder;

/**
 * Singleton that feeds camera and microphone data to the native publisher. As TestEncoder's
 * listener it also receives hardware-encoded H.264 and forwards it.
 */
public class SCLive implements TestEncoder.TestEncoderListener {
	public interface SCDataListener {
		void OnStreamState(int state);
	}

	private static final String subTAG = "SCLive";

	private static SCLive sCylaLorLive = null;

	static {
		// Both libraries load when the class initialises, so the native methods are bound before
		// getInstance calls jniInit.
		System.loadLibrary("streamcloudcore");
		System.loadLibrary("mediacore");
	}

	// 单例模式
	public static SCLive getInstance() {
		// The recorder is created and jniInit runs only on the first call; later calls return the
		// same instance.
		if (sCylaLorLive == null) {
			sCylaLorLive = new SCLive();
			sCylaLorLive.mAudioRecord = new SCAudioRecord();
			sCylaLorLive.jniInit();
		}
		return sCylaLorLive;
	}

	public void SetDisplayWnd(SCCameraView surfaceView) {
		mCameraView = surfaceView;
	}

	public static int SCREEN_ORIENTATION_PORTRAIT = 0;// 竖屏
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;// 横屏
	private int mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;

	public void SetScreenOrientation(int screen_orientation) {
		mScreenOrientation = screen_orientation;
		// SetDisplayWnd must be called first, because mCameraView is used here without a null
		// check.
		mCameraView.setScreenOrientation(screen_orientation);
	}

	public void SetDebugLogPath(String logFullName) {
		try {
			if (logFullName != null) {
				int index = logFullName.lastIndexOf('/');
				// A '/' is needed after the first character. For "/sdcard/log/a.txt" the path is
				// "/sdcard/log" and the file name keeps its slash: "/a.txt".
				if (index > 0 && index < logFullName.length()) {
					String logPath = logFullName.substring(0, index);
					String logFileName = logFullName.substring(index);
					jniSetDebugLogPath(logPath, logFileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void SetCheckSecretkey(String secretkey, String appId) {
		jniSetCheckSecretkey(secretkey, appId);
	}

	public void SwitchCamera() {
		if (mCameraView != null) {
			mCameraView.SwitchCamera();
		}
	}

	private SCAudioRecord mAudioRecord;
	private SCCameraView mCameraView;

	public boolean VideoInit(int video_fps, int video_kbit_rate, int video_width, int video_height,
			String code_type) {
		boolean ret = false;
		if (mCameraView != null) {
			if ("h264".equals(code_type)) {
				int total = video_width * video_height;
				// Since 64 × 32 = 2048, rounding the width up to 64 and the height up to 32 makes
				// the area a multiple of 2048. For example, 640×360 = 230400 is not, so it becomes
				// 640×384 = 245760 = 120 × 2048.
				if (total % 2048 != 0) {
					video_width = (video_width + 63) / 64 * 64;
					video_height = (video_height + 31) / 32 * 32;
				}

				// The rounded size is the one the camera starts with and the one stored for Start.
				mCameraView.startCameraView(video_width, video_height, video_fps);
				this.video_fps = video_fps;
				this.video_kbit_rate = video_kbit_rate;
				this.video_width = video_width;
				this.video_height = video_height;
				this.video_code_type = code_type;
				ret = true;
			} else {
				Log.d(subTAG, "不支持的视频编码 " + code_type);
			}
		}
		return ret;
	}

	public boolean AudioInit(int audio_rate, int channel_number, int kbit_rate, String code_type) {
		boolean ret = true;
		// Accepts 0 to 2 channels; 0 gives an AAC frame length of 0.
		if (channel_number < 0 || channel_number > 2) {
			Log.d(subTAG, "不支持的声道数 " + channel_number);
			ret = false;
		} else {
			int frame_length = channel_number * 1024;
			if ("aac".equals(code_type)) {
				frame_length = channel_number * 1024;
			} else if ("speex".equals(code_type)) {
				// Speex overrides the caller's rate and channels to 16000 Hz mono. The overridden
				// values are stored and later passed to jniAudioInit in Start.
				frame_length = 320;
				audio_rate = 16000;
				channel_number = 1;
			} else if ("nellymoser".equals(code_type)) {
				frame_length = 256;
			} else {
				Log.d(subTAG, "不支持的音频编码 " + code_type);
				ret = false;
			}
			if (ret) {
				mAudioRecord.startAudioRecoder(audio_rate, channel_number, frame_length);

				this.audio_rate = audio_rate;
				this.channel_number = channel_number;
				this.audio_kbit_rate = kbit_rate;
				this.audio_code_type = code_type;
			}
		}

		return ret;
	}

	public boolean VideoData(byte[] data) {
		boolean ret = false;
		// Frames are dropped before Start has run and after Stop.
		if (mUserClickedStart) {
			if (mTestEncoder != null) {
				try {
					mTestEncoder.onFrame(data, 0, data.length, 0);
					ret = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without a hardware encoder, raw preview bytes go to native code with the actual
				// preview size and format 0.
				ret = jniVideoData(data, data.length, mCameraView.getActualPreviewWidth(),
						mCameraView.getActualPreviewHeight(), 0);
			}
		}

		return ret;
	}

	public boolean AudioData(byte[] data) {
		boolean ret = false;
		if (mUserClickedStart) {
			ret = jniAudioData(data, data.length);
		}

		return ret;
	}

	private String m_url = null;// 发布路径
	private String m_pageurl = null;
	private String m_swfurl = null;

	private TestEncoder mTestEncoder = null;// 编码器
	
	private boolean mStarted = false;

	public boolean Start(String url, String pageurl, String swfurl) {
		boolean ret = false;
		// AudioInit or VideoInit must run first. Stop clears both code types, so each session
		// needs a fresh init.
		if ("".equals(video_code_type) && "".equals(audio_code_type)) {
			return ret;// input first
		}

		if (!"".equals(audio_code_type)) {
			// In the hardware-encoder path nothing below overwrites ret, so the result then
			// reflects audio init only.
			mAudioInited = jniAudioInit(audio_rate, channel_number, audio_kbit_rate, audio_code_type);
			ret = mAudioInited;
		}

		if (!"".equals(video_code_type)) {
			Log.d(subTAG, "start begin");
			// jniStart is not called here when the encoder starts; OnEncoderData calls it after
			// the first SPS arrives.
			mTestEncoder = new TestEncoder();
			try {
				if(mScreenOrientation == SCREEN_ORIENTATION_PORTRAIT){
					// Portrait swaps the dimensions for the encoder, so a 640×384 capture is
					// encoded as 384×640.
					mTestEncoder.init(video_height, video_width, video_kbit_rate, video_fps);
				}else{
					mTestEncoder.init(video_width, video_height, video_kbit_rate, video_fps);
				}
				mTestEncoder.setEncoderListener(this);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(subTAG, "catch Exception");
				if (mTestEncoder != null) {
					try {
						mTestEncoder.release();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					mTestEncoder = null;
				}
			}

			// 硬编码失败时，切换到软编
			if (mTestEncoder == null) {
				ret = jniVideoInit(video_fps, video_kbit_rate, video_width, video_height, video_code_type);
				Log.d(subTAG, "jniVideoInit");
				if (ret == false) {
					Log.d(subTAG, "jniVideoInit failed");
					return ret;
				}

				ret = jniStart(url, pageurl, swfurl);
				Log.d(subTAG, "jniStart ret:" + ret);
			}

		} else {
			ret = jniStart(url, pageurl, swfurl);
			Log.d(subTAG, "jniStart ret:" + ret);
		}

		// The URLs must be kept, because the hardware path starts publishing later from
		// OnEncoderData using them.
		m_url = url;
		m_pageurl = pageurl;
		m_swfurl = swfurl;
		mUserClickedStart = true;

		return ret;
	}

	public boolean EnableData(boolean enable_video, boolean enable_audio) {
		return jniEnableData(enable_video, enable_audio);
	}

	public boolean EnableAudoReconnect(boolean enable) {
		return jniEnableAutoReconnect(enable);
	}

	public boolean Stop() {
		boolean ret = jniStop();
		if (mTestEncoder != null) {
			try {
				mTestEncoder.release();
				mTestEncoder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Clearing m_url and mStarted stops OnEncoderData from starting or feeding a publish after
		// Stop.
		m_url = null;
		m_pageurl = null;
		m_swfurl = null;
		mAudioInited = false;
		mVideoInited = false;
		mStarted = false;
		mUserClickedStart = false;

		video_code_type = "";
		audio_code_type = "";

		return ret;
	}

	public void onCameraRelease() {
		mAudioRecord.releaseAudioRecorder();
	}

	private SCDataListener mSCDataListener = null;

	private void onStreamState(int state) {
		if (mSCDataListener != null) {
			mSCDataListener.OnStreamState(state);
		}
	}

	public void setDataListener(SCDataListener listener) {
		mSCDataListener = listener;
	}

	private boolean mAudioInited = false;
	private boolean mVideoInited = false;
	private int mVideoFrames = 0;

	@Override
	public void OnEncoderData(byte[] buffer, int offset, int length, int flags) {
		// NAL 类型 7 (SPS)：用编码器的配置数据初始化视频
		if ((buffer[4] & 0x1f) == 7) {
			mVideoInited = jniVideoInitWithOutEncode(buffer, buffer.length);
		}

		// jniStart is retried on each encoded buffer until it returns true. It runs only once
		// Start has stored a URL and an SPS has initialised video.
		if (!mStarted && m_url != null && mVideoInited) {
			mStarted = jniStart(m_url, m_pageurl, m_swfurl);
		}
		
		if (mStarted) {
			// Format 1 marks key frames and 2 marks other encoded frames; 0 is the raw preview
			// format used in VideoData.
			if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
				jniVideoData(buffer, buffer.length, 0, 0, 1);
			} else {
				jniVideoData(buffer, buffer.length, 0, 0, 2);
			}
		}
	}

	// region Native
	public static final int STREAM_STATE_INIT = 0;// 初始化
	/**
	 * Values delivered to SCDataListener.OnStreamState.
	 */
	public static final int STERAM_INPUT_PUBLISH = 1;// 输入发布成功
	public static final int STERAM_INPUT_RECONNECT = 2;// 正在重连
	public static final int STERAM_INPUT_ERROR = 3;// 发布失败

	private boolean mUserClickedStart = false;
	/**
	 * An empty string means not initialised; Start and Stop compare against it.
	 */
	private String audio_code_type = "";
	private String video_code_type = "";
	private int audio_rate = 0;
	private int channel_number = 0;
	private int audio_kbit_rate = 0;
	private int video_fps = 0;
	private int video_kbit_rate = 0;
	private int video_width = 0;
	private int video_height = 0;

	private native boolean jniEnableAutoReconnect(boolean enable);

	private native boolean jniEnableData(boolean video, boolean audio);

	// java要调用本地方法，第一步就要将本地方法声明出来。加个native关键字即可
	private native boolean jniInit();

	private native void jniSetDebugLogPath(String path, String filename);

	private native void jniSetCheckSecretkey(String secretkey, String appid);

	private native boolean jniAudioInit(int audio_rate, int channel_number, int kbit_rate, String code_type);
	private native boolean jniAudioInitWithOutEncode(byte[] buffer, int frames);

	private native boolean jniVideoInit(int fps, int video_kbit_rate, int video_width, int video_height,
			String code_type);
	private native boolean jniVideoInitWithOutEncode(byte[] buffer, int length);

	private native boolean jniStart(String rtmp_url, String pageurl, String swfurl);

	private native boolean jniStop();

	public native boolean jniCameraRotate(int rotate);

	private native boolean jniVideoData(byte[] buffer, int length, int width, int height, int format);

	private native boolean jniAudioData(byte[] buffer, int length);
	
	public native boolean NV21To(byte[] srcNV21Data, byte[] dstNV21Data, int width, int height,int canvgwidth,int canvgheight,int mScreenMode);
	
	// endregion
}
