/*
 * Decodes H.264 ("video/avc") access units with an Android MediaCodec and renders the decoded
 * frames onto a caller-supplied Surface. The expected call order is setByteBuffer for
 * "csd-0"/"csd-1" (optional), then init, then repeated onFrame calls, then release. Codec-specific
 * data copied by setByteBuffer is read only in init, so setting it later has no effect on a
 * running decoder. Each onFrame call feeds at most one input buffer and then drains every output
 * buffer that is ready.
 */
package cn.cylalor.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 硬解码
 * Build.VERSION.SDK_INT >= 16
 * 视频格式：video/avc
 */
@TargetApi(16)
public class TestDecoder {

    private static final String TAG = TestDecoder.class.getSimpleName();
    private static final String csd_buffer_0 = "csd-0";
    private static final String csd_buffer_1 = "csd-1";
    private static final String csd_buffer_2 = "csd-2";

    private static final String MIME_TYPE = "video/avc";
    /**
     * MediaCodec dequeue timeouts are in microseconds, so 10000 means each dequeue call waits at
     * most 10 ms.
     */
    private final int TIMEOUT_USEC = 10000;    // 10ms

    private MediaCodec mDecoder = null;

    /**
     * Counts input buffers actually handed to the codec, including empty end-of-stream buffers;
     * frames dropped for lack of a buffer are not counted.
     */
    private int mCount = 0;
    /**
     * Copies of the SPS and PPS set through setByteBuffer; init passes them to the codec as
     * "csd-0" and "csd-1" when they are non-null.
     */
    private byte[] codec_sps = null;
    private byte[] codec_pps = null;
    /**
     * Wall-clock time at which init started the codec; onFrame measures presentation timestamps
     * from it.
     */
    private long startMs = 0;

    private String decodec_name = null;


    public TestDecoder() {
    }

    /**
     * 初始化解码器
     * @param width     视频宽度
     * @param height    视频高度
     * @param surface   显示到surface
     * @param ScaleType 显示比例类型
     * @return
     * @throws IOException
     */
    public boolean init(int width, int height, Surface surface, int ScaleType) throws IOException
    {
        // Returns false instead of throwing, so callers must check the result before calling
        // onFrame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            Log.e(TAG, "init MediaCodec not available in this version of Android! Expect errors!");
            return false;
        }

        // isSupportHW refreshes decodec_name as a side effect, so the name used on the next line
        // comes from this call.
        if (isSupportHW() && decodec_name != null)
        {
            mDecoder = MediaCodec.createByCodecName(decodec_name);
        }
        else
        {
            mDecoder = MediaCodec.createDecoderByType(MIME_TYPE);
        }

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // 直接设置sps_pps
        if (codec_sps != null)
        {
            format.setByteBuffer(csd_buffer_0, ByteBuffer.wrap(codec_sps));
        }
        if (codec_pps != null)
        {
            format.setByteBuffer(csd_buffer_1, ByteBuffer.wrap(codec_pps));
        }

        // Passing the surface makes the codec render output directly to it; flags 0 configures a
        // decoder, not an encoder.
        mDecoder.configure(format, surface, null, 0);

        mDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        // ScaleType 1 selects fit and 2 selects fit-with-cropping; any other value keeps the
        // scale-to-fit mode set just above.
        if (ScaleType == 1) {
            mDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } else if (ScaleType == 2) {
            mDecoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        }

        mDecoder.start();
        startMs = System.currentTimeMillis();
        return true;
    }



    /**
     * 检查是否支持硬解码
     * @return
     */
    public boolean isSupportHW()
    {
        decodec_name = TestUtils.selectBestDecoder(MIME_TYPE);
        Log.d(TAG, "isSupportHW name:" + decodec_name);
        return decodec_name != null;
    }


    /**
     * 高级/扩展设置
     * @param decidecName    配置名称
     * @param info           数据
     */
    public void setByteBuffer(String decidecName, byte[] info)
    {
        // Null or empty data, or a name other than "csd-0"/"csd-1", leaves the stored values
        // unchanged.
        if (info != null && info.length != 0)
        {
            if (codec_sps != null && csd_buffer_0.equals(decidecName))
            {
                codec_sps = null;
            }
            if (codec_pps != null && csd_buffer_1.equals(decidecName))
            {
                codec_pps = null;
            }

            if (csd_buffer_0.equals(decidecName))
            {
                // The array is copied, so later changes to the caller's array do not affect what
                // init passes to the codec.
                codec_sps = new byte[info.length];
                System.arraycopy(info, 0, codec_sps, 0, info.length);
            }
            else if (csd_buffer_1.equals(decidecName))
            {
                codec_pps = new byte[info.length];
                System.arraycopy(info, 0, codec_pps, 0, info.length);
            }
        }
    }


    /**
     * 数据帧
     * @param sourceData
     * @param offset
     * @param length
     * @param flags
     * @param render  是否显示
     */
    public void onFrame(final byte[] sourceData, final int offset, final int length, final int flags, final boolean render)
    {
        // Get input buffer index
        ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
        ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
        // If no input buffer frees up within 10 ms, this frame is not queued, but the output side
        // is still drained below.
        int bufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
        if (bufferIndex >= 0)
        {
            ByteBuffer buffer = inputBuffers[bufferIndex];
            // A null array queues an empty buffer carrying the caller's flags, which is how end of
            // stream is signalled.
            if (sourceData == null)
            {
                // assume it is endofstream
                mDecoder.queueInputBuffer(bufferIndex, 0, 0, 0, flags);
            }
            else
            {
                ((Buffer) buffer).clear();
                buffer.put(sourceData, offset, length);
                // Timestamps are elapsed wall time converted from ms to µs, e.g. a frame arriving
                // 250 ms after init gets 250000.
                mDecoder.queueInputBuffer(bufferIndex, 0, length, (System.currentTimeMillis() - startMs) * 1000, flags);
            }
            mCount++;
        }

        // Get output buffer index
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputBufferIndex = mDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
        // Drains every output buffer that is ready; releasing with render true sends the frame to
        // the surface, false discards it.
        while (outputBufferIndex >= 0)
        {
            ByteBuffer buffer = outputBuffers[outputBufferIndex];
            if (buffer != null)
            {
                ((Buffer) buffer).position(info.offset);
                ((Buffer) buffer).limit(info.offset + info.size);
            }
            mDecoder.releaseOutputBuffer(outputBufferIndex, render);
            outputBufferIndex = mDecoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
        }

        // Handle output buffer / format changes
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
        {
            mDecoder.getOutputBuffers();
        }
        else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
        {
            mDecoder.getOutputFormat();
        }
    }


    public void clearSurface(Surface surface){}


    /**
     * Returns false when init never succeeded or release already ran; flush discards pending
     * buffers before stop and release.
     */
    public boolean release()
    {
        if (mDecoder != null)
        {
            mDecoder.flush();
            mDecoder.stop();
            mDecoder.release();
            mDecoder = null;
            return  true;
        }
        return false;
    }
}
