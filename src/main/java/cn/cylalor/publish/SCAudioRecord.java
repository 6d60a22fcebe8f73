/*
 * Records 16-bit PCM from the microphone on a thread of its own and passes each full frame, as a
 * fresh copy, to SCLive's AudioData. startAudioRecoder creates and starts the AudioRecord and then
 * the reading thread. releaseAudioRecorder clears the shared recorder field, which ends the loop,
 * and then stops and releases the recorder.
 */
package cn.cylalor.publish;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records PCM from the microphone in frames and hands each to SCLive.AudioData.
 */
public class SCAudioRecord {

    private AudioRecord recorder;
    private Thread thread;

    public void startAudioRecoder(int sampleRate, int channels, int frameLength) {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // Each 16-bit value takes two bytes, so a frameLength of 1024 gives a 2048-byte frame.
        int frameBytes = frameLength * 2;
        // The buffer holds at least one frame, even when the system minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), frameBytes);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder = record;
        record.startRecording();
        final byte[] frame = new byte[frameBytes];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends when release clears the field or a new start replaces it, or when
                // a read returns less than a whole frame.
                while (recorder == record && record.read(frame, 0, frame.length) == frame.length) {
                    // The frame array is reused by the next read, so each delivery gets a clone.
                    SCLive.getInstance().AudioData(frame.clone());
                }
            }
        }, "SCAudioRecord");
        thread.start();
    }

    public void releaseAudioRecorder() {
        AudioRecord record = recorder;
        // The field is cleared before stop so that the reading loop sees recorder != record and
        // exits.
        recorder = null;
        if (record != null) {
            record.stop();
            record.release();
        }
    }
}
