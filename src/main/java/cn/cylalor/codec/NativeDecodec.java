/*
 * Wraps a native decoder whose state lives in native code: the constructor registers this object
 * through native_setup, callers then init with dimensions and decode buffers, and finalize frees
 * native state.
 */
package cn.cylalor.codec;

import android.util.Log;

import java.lang.ref.WeakReference;

public class NativeDecodec {

    private static final String TAG = NativeDecodec.class.getSimpleName();
    static {
        System.loadLibrary("streamcloudcore");
        System.loadLibrary("mediacore");
    }

    // Handle to the native decoder, managed by native code
    private long mNativeContext;
    public NativeDecodec(){
        Log.i(TAG, "NativeDecode");
        // The weak reference lets native code reach this object without keeping it from being
        // collected, so finalize can still run.
        native_setup(new WeakReference<NativeDecodec>(this));
    }

    @Override
    protected void finalize() {
        Log.i(TAG, "finalize");
        native_finalize();
    }
    public native boolean native_init(int width, int height);

    /**
     * Output goes into the caller-supplied saveData array.
     */
    public native boolean native_decode(byte[] inData, byte[] saveData);

    public native void native_release();

    public native void native_close();

    private final native void native_setup(
            Object nativeDecodecManager);

    private final native void native_finalize();


}
