/*
 * Captures microphone audio on its own thread and passes each filled buffer to a push engine. The
 * constructor builds the recorder as 44.1 kHz stereo 16-bit PCM. start() then runs a loop that
 * reads up to 8192 bytes at a time and hands the byte count and a wall-clock timestamp to the
 * engine whenever one is set. suspendThread parks the loop and resumeThread wakes it. stopThread
 * ends the loop, after which the recorder is stopped, released and nulled, so a finished instance
 * cannot record again.
 */
package com.renvonor.common.pushlive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.renvonor.util.Logger;

public class MAudioRecord extends Thread {

    private int mSampleRate = 44100;
    private int mChannel = AudioFormat.CHANNEL_IN_STEREO;
    private int mSampBit = AudioFormat.ENCODING_PCM_16BIT;
    private int nKMallocTimes = 10;

    private int nInputAACSize = 8192;
    private AudioRecord audioRecord;
    private int mMinBufSize = 0;
    private boolean startRecord = false;
    protected byte[] recordData;
    private boolean threadSuspend = false;
    private long lastTime = 0;

    private BaseEngine pushEngine = null;

    public BaseEngine getPushEngine() {
        return pushEngine;
    }

    public MAudioRecord(BaseEngine engine) {
        super();

        // The platform minimum depends on rate, channel mask and sample format, so it must be
        // queried with the same three values passed to the recorder below.
        mMinBufSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mSampBit);
        // The internal buffer is ten times the minimum; a minimum of 4096 bytes, for example,
        // gives 40960 bytes.
        audioRecord = new AudioRecord(AudioSource.MIC,
                mSampleRate, mChannel, mSampBit, nKMallocTimes * mMinBufSize);
        // Set here rather than in run(), so a stopThread call that arrives before the thread
        // starts still makes the loop skip entirely.
        startRecord = true;
        recordData = new byte[nInputAACSize];

        pushEngine = engine;
    }

    public void setPushEngine(PushEngine pushEngine) {
        this.pushEngine = pushEngine;
    }

    /**
     * Clears the suspend flag as well, so a loop parked in wait() wakes on notify, leaves the
     * inner loop, makes one more read, and only then sees startRecord false and exits.
     */
    public void stopThread() {
        synchronized (this) {
            threadSuspend = false;
            startRecord = false;
            notify();
        }
    }

    /**
     * Takes no lock and sends no notify: the loop only parks when it next reaches the suspend
     * check.
     */
    public void suspendThread() {
        threadSuspend = true;
    }

    public void resumeThread() {
        synchronized (this) {
            threadSuspend = false;
            notify();
        }
    }

    @Override
    public void run() {
        try {

            int state = audioRecord.getState();

            Logger.d("start audio record state = " + state);
            // 1 is the ready
            if (state == AudioRecord.STATE_INITIALIZED) {
                audioRecord.startRecording();

                Logger.d("----------------------------AudioRecord is start------------------------------------");
                while (startRecord) {

                    synchronized (this) {
                        // A loop rather than a single wait, so a wakeup that leaves the flag set
                        // parks the thread again; only resumeThread or stopThread clear it.
                        while (threadSuspend) {
                            wait();
                        }
                    }

                    // A negative result is an error code from the recorder, and zero means nothing
                    // was read; the check below drops both.
                    int nSize = audioRecord.read(recordData, 0, nInputAACSize);
                    if (nSize > 0 && pushEngine != null) {
                        long nowTime = System.currentTimeMillis();
                        pushEngine.pushAudioData(recordData, nSize, nowTime);
                    }
                }

                // Reached only after stopThread, and in this order: stop, then release, and then
                // the references are dropped so the buffer and the native recorder can be freed.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                recordData = null;

                Logger.d("----------------------------AudioRecord is stop------------------------------------");
            } else {
                Logger.e("AudioRecord initialized is Error!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start or read, or an interrupted wait, still stops and frees the microphone.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannel() {
        return mChannel;
    }

}
