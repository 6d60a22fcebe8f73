/*
 * Encodes raw YUV frames to H.264 ("video/avc") with an Android MediaCodec and hands each encoded
 * buffer to a listener. init selects a codec and a supported color format, adjusts stride and
 * width for particular codec names, and starts the encoder. Each onFrame call queues at most one
 * input frame with a timestamp derived from a frame counter and the frame rate, then drains all
 * ready output. Output is copied into new arrays before the codec buffer is released, and any
 * buffer whose NAL type is 7 is also kept in sps_pps_info. Call setEncoderListener and init before
 * onFrame, and release when done.
 */
package cn.cylalor.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 硬编码
 * Build.VERSION.SDK_INT >= 16
 * 视频格式：video/avc
 */
@TargetApi(16)
public class TestEncoder {

    private static final String TAG = TestEncoder.class.getSimpleName();

    private static final boolean DEBUG_SAVE_FILE = false;
    private static final String DEBUG_FILE_NAME_BASE = Environment.getExternalStorageDirectory() + "/000_encoder.";

    private static final String MIME_TYPE = "video/avc";
    /**
     * The MediaFormat key-frame interval is in seconds, so the encoder is asked for one key frame
     * per second.
     */
    private static final int IFRAME_INTERVAL = 1;
    private final int TIMEOUT_USEC = 10000;  // 10ms

    private MediaCodec mEncoder = null;
    private FileOutputStream outputStream = null;
    private TestEncoderListener mTestEncoderListener = null;

    private int mFrameRate = 15;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Counts frames actually queued; onFrame derives each presentation timestamp from it.
     */
    private int numInputFrames = 0;

    /**
     * Zero means no usable format was found, which makes init return false; isSemiPlanarYUV reads
     * this, so it is meaningful only after init.
     */
    private int mColorFormat = 0;                              // 视频颜色渲染格式
    private byte[] sps_pps_info = null;

    private long startMs = 0;




    public TestEncoder() {
    }

    
    /**
     * 编码器初始化
     * @param width    video width
     * @param height   video height
     * @param bitRate  video bit rate
     * @param frameRate video frame rate
     * @return
     * @throws IOException
     */
    public boolean init(int width, int height, int bitRate, int frameRate) throws IOException
    {
        // These fields are stored before any check, so they keep the requested values even when
        // init returns false.
        this.mFrameRate = frameRate;
        this.mWidth = width;
        this.mHeight = height;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            Log.w(TAG, "init MediaCodec not available in this version of Android! Expect errors!");
            return false;
        }

        MediaCodecInfo codecInfo = TestUtils.selectCodec(MIME_TYPE);
        if (codecInfo == null)
        {
            Log.w(TAG, "init Encoder not found");
            return false;
        }

        // Find a color profile that the codec supports
        TestUtils.selectProfileLevel(codecInfo, MIME_TYPE);
        // A result of 0 is treated as "no supported color format".
        mColorFormat = TestUtils.selectColorFormat(codecInfo, MIME_TYPE);
        if (mColorFormat == 0)
        {
            Log.w(TAG, "init ColorFormat not found");
            return false;
        }

        // Calculate real resolution
        if (codecInfo.getName().equals("OMX.TI.DUCATI1.VIDEO.H264E"))
        {
            // Round the width down to a multiple of 16 for this encoder.
            mWidth = mWidth & ~0xF;
        }
        // Used as stride and slice height; they equal the frame size except for codecs whose names
        // start with "OMX.Nvidia.".
        int calcWidth = mWidth;
        int calcHeight = mHeight;
        if (codecInfo.getName().startsWith("OMX.Nvidia."))
        {
            // Rounds up to a multiple of 16, e.g. 1080 becomes (1080 + 15) / 16 * 16 = 1088.
            calcWidth = (mWidth + 15) / 16 * 16;
            calcHeight = (mHeight + 15) / 16 * 16;
        }

        mEncoder = MediaCodec.createByCodecName(codecInfo.getName());
        // The format uses mWidth, so the rounded-down width applies here too.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mediaFormat.setInteger(MediaFormat.KEY_STRIDE, calcWidth);
        mediaFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, calcHeight);

        // No surface is given and CONFIGURE_FLAG_ENCODE makes this an encoder, so input arrives
        // only as byte arrays through onFrame.
        mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();
        startMs = System.currentTimeMillis();
        return true;
    }


    /**
     * 颜色格式是否为半平面YUV
     * @return
     */
    public boolean isSemiPlanarYUV() {
        return TestUtils.isSemiPlanarYUV(mColorFormat);
    }

    
    /**
     * 设置回调
     * @param l
     */
    public void setEncoderListener(TestEncoderListener l) {
        mTestEncoderListener = l;
    }

    
    /**
     * 写入帧数据
     * @param input  帧数据
     * @param offset 偏移
     * @param length 数据长度
     * @param flags  帧状态
     */
    public void onFrame(final byte[] input, final int offset, final int length, final int flags)
    {
        // Returns silently before init, after release, or for null input.
        if (mEncoder == null || input == null) {
            return;
        }

        ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mEncoder.getOutputBuffers();

        // If no input buffer frees up within 10 ms, the frame is dropped and the counter does not
        // advance, so timestamps stay evenly spaced.
        int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_USEC);

        if (inputBufferIndex >= 0)
        {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            inputBuffer.put(input, offset, length);
            // The cast to long prevents int overflow once the counter passes 2147; e.g. frame 30
            // at 15 fps gets 30 * 1000000 / 15 = 2000000 µs.
            long pts = (long) numInputFrames * 1000000 / mFrameRate;
            ++numInputFrames;
            mEncoder.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        // Drains every ready output buffer, copying its valid range into a new array so the codec
        // buffer can be released right after.
        while (outputBufferIndex >= 0)
        {
            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
            ((Buffer) outputBuffer).position(bufferInfo.offset);
            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
            byte[] outData = new byte[bufferInfo.size];
            outputBuffer.get(outData);

            // NOTE: Copy frame header
            byte[] head_data = new byte[5];
            if (outData.length > head_data.length) {
                System.arraycopy(outData, 0, head_data, 0, head_data.length);
            }

            if (outputStream != null)
            {
                try {
                    outputStream.write(outData);
                }
                catch (IOException ioe) {
                    Log.w(TAG, "onFrame failed writing debug data to file");
                    throw new RuntimeException(ioe);
                }
            }

            // NAL unit type 7: sequence parameter set
            if ((outData[4] & 0x1F) == 7) {
                sps_pps_info = new byte[outData.length];
                System.arraycopy(outData, 0, sps_pps_info, 0, outData.length);
            }

            if (mTestEncoderListener != null) {
                // The listener runs on the thread calling onFrame, once per output buffer, and
                // receives the codec's buffer flags as type.
                mTestEncoderListener.OnEncoderData(outData, 0, outData.length, bufferInfo.flags);
            }

            // render is false because the encoder has no output surface.
            mEncoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mEncoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
        }

        // The local outputBuffers array is fetched again at the start of each onFrame call.
        if (outputBufferIndex < 0)
        {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                mEncoder.getOutputBuffers();
            }
        }
    }


    /**
     * 释放资源
     * @return
     */
    public boolean release()
    {
        // Calling release more than once is harmless; it always returns true.
        if (mEncoder != null)
        {
            mEncoder.flush();
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (outputStream != null)
        {
            try {
                outputStream.close();
            }
            catch (IOException ioe)
            {
                Log.w(TAG, "release failed closing debug file");
                throw new RuntimeException(ioe);
            }
        }

        return true;
    }


    /**
     * Receives each encoded buffer as a fresh array starting at offset 0; type carries the
     * MediaCodec buffer flags.
     */
    public interface TestEncoderListener {
        void OnEncoderData(byte[] data, int offset, int size, int type);
    }
}
