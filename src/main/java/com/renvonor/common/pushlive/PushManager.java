/*
 * Drives a live push session: it configures and creates a push engine, starts and stops it with a
 * fresh microphone capture thread, and turns the engine's callbacks into UI messages. Engine
 * events arrive in onPushMessage, are reposted to the internal mHandler, and from there reach the
 * owner's msgHandler as text under MESSAGE_FPS or as a frame rate under MESSAGE_CAMERA_FPS.
 * Connect failures, timeouts and push failures stop the push and schedule a restart five seconds
 * later, until the shared failure counter reaches ten. The intended order is createEngine or
 * createEngineWithDynamicRate, then startEngine, then stopEngine or releaseEngine.
 */
package com.renvonor.common.pushlive;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.PushParam;
import com.renvonor.util.Logger;

import java.util.LinkedList;

public class PushManager implements BaseEngine.OnPushMessageListener {
    private PushEngine pushEngine;
    private MAudioRecord audioRecord;
    private LinkedList<String> msgList = new LinkedList<String>();

    /**
     * What-codes for messages; the owner's handler receives only MESSAGE_FPS (status text) and
     * MESSAGE_CAMERA_FPS (frame rate), while the others travel through mHandler.
     */
    public static final int MESSAGE_FPS = 1;
    public static final int MESSAGE_CAMERA_FPS = 2;
    public static final int MESSAGE_SEND_FPS = 3;
    public static final int MESSAGE_TEST_PTS = 4;
    public static final int MESSAGE_CNT_TIMEOUT = 5;
    public static final int MESSAGE_CNT_FAILED = 6;
    public static final int MESSAGE_PUSH_FAILED = 7;
    public static final int MESSAGE_RESTART = 8;
    public static final int MESSAGE_CNT_SUCC = 9;
    public static final int MESSAGE_NETWORK_BLOCK = 10;
    public static final int MESSAGE_TUNED_BITRATE = 11;
    public static final int MESSAGE_VIDEO_FPS = 12;

    private String rtmpURL;
    /**
     * Counts connect, timeout and push failures across restarts; restarts stop once it reaches 10.
     */
    int tryTime = 0;

    private Handler msgHandler;

    public PushManager(Handler msgHandler) {
        this.msgHandler = msgHandler;
        // This recorder has no engine and is never started; createEngine reads only its channel
        // and sample rate from it.
        audioRecord = new MAudioRecord(null);
    }

    /**
     * After this pushEngine is null, so startEngine returns false until an engine is created
     * again.
     */
    public void releaseEngine() {
        if (pushEngine != null) {
            pushEngine.stopPush();
            pushEngine.destroyEngine();
        }
        if (audioRecord != null) {
            // Only the capture thread built by startEngine has an engine; the idle placeholder
            // from the constructor is skipped.
            if (audioRecord.getPushEngine() != null) {
                audioRecord.suspendThread();
                audioRecord.stopThread();
            }
        }
        pushEngine = null;
    }

    /**
     * Stops pushing and cancels a pending restart, but keeps the engine, so a restart can call
     * startEngine again.
     */
    public void stopEngine() {
        mHandler.removeMessages(MESSAGE_RESTART);
        if (pushEngine != null) {
            pushEngine.stopPush();
        }

        if (audioRecord != null) {
            audioRecord.suspendThread();
            audioRecord.stopThread();
        }
    }

    /**
     * Returns false unless createEngine made an engine and the push started. Each call starts a
     * fresh capture thread, because a stopped one has released its recorder.
     */
    public boolean startEngine(String rtmpURL) {
        if (pushEngine == null) {
            return false;
        }
        this.rtmpURL = rtmpURL;
        if (pushEngine.startPush(rtmpURL) != 0) {
            return false;
        }

        // A new recorder bound to the current engine replaces the previous one.
        audioRecord = new MAudioRecord(pushEngine);
        audioRecord.start();
        return true;
    }

    /**
     * Fills the params for an NV21 baseline-profile stream and builds the engine. In portrait the
     * encoded width and height are swapped against the preview: a 1280x720 preview gives 1280x720
     * video in landscape and 720x1280 in portrait, while the preview size stays 1280x720 in both.
     */
    public void createEngine(PushParam pushParam, Point mPreviewSize, boolean landScape) {
        if (audioRecord != null) {
            pushParam.setAudioBitRate(128000);
            pushParam.setAudioChannel(audioRecord.getChannel());
            pushParam.setAudioSampleRate(audioRecord.getSampleRate());
        }

        pushParam.setVideoFormat(ImageFormat.NV21);
        pushParam.setLogFlag(PushParam.PUSH_LOGFLAG_DEBUG);
        pushParam.setProfile(PushParam.PUSH_BASELINE_PROFILE);

        if (landScape) {
            pushParam.setVideoHeight(mPreviewSize.y);
            pushParam.setVideoWidth(mPreviewSize.x);
        } else {
            pushParam.setVideoHeight(mPreviewSize.x);
            pushParam.setVideoWidth(mPreviewSize.y);
        }
        pushParam.setPreviewHeight(mPreviewSize.y);
        pushParam.setPreviewWidth(mPreviewSize.x);

        pushEngine = new PushEngine();
        pushEngine.createEngine(pushParam);
        pushEngine.setOnMessageListener(this);
    }

    /**
     * Like createEngine, but with BGR32 input, dynamic rate enabled and no profile, and with no
     * video width or height set here.
     */
    public void createEngineWithDynamicRate(PushParam pushParam, Point mPreviewSize) {
        if (audioRecord != null) {
            pushParam.setAudioBitRate(128000);
            pushParam.setAudioChannel(audioRecord.getChannel());
            pushParam.setAudioSampleRate(audioRecord.getSampleRate());
        }

        pushParam.setVideoFormat(PushParam.PUSH_VIDEO_FORMAT_BGR32);
        pushParam.setLogFlag(PushParam.PUSH_LOGFLAG_DEBUG);

        pushParam.setPreviewHeight(mPreviewSize.y);
        pushParam.setPreviewWidth(mPreviewSize.x);
        pushParam.setDynamicRate(true);

        pushEngine = new PushEngine();
        pushEngine.createEngine(pushParam);
        pushEngine.setOnMessageListener(this);
    }

    /**
     * Maps each engine message id to one handler constant and ignores all other ids. Each case
     * removes any pending message of that kind first, so at most one of each is queued.
     */
    @Override
    public void onPushMessage(int msg_id, Object value1, Object value2) {
        Message message;
        switch (msg_id) {
            case 268435456:
                mHandler.removeMessages(MESSAGE_CNT_SUCC);
                mHandler.sendEmptyMessage(MESSAGE_CNT_SUCC);
                break;
            case 268435461:
                mHandler.removeMessages(MESSAGE_CNT_TIMEOUT);
                mHandler.sendEmptyMessage(MESSAGE_CNT_TIMEOUT);
                break;
            case 268435462:
                mHandler.removeMessages(MESSAGE_CNT_FAILED);
                mHandler.sendEmptyMessage(MESSAGE_CNT_FAILED);
                break;
            case 268435463:
                mHandler.removeMessages(MESSAGE_PUSH_FAILED);
                message = Message.obtain();
                message.what = MESSAGE_PUSH_FAILED;
                // The engine's first value is unboxed into arg1 and is shown in the failure text.
                message.arg1 = (Integer) value1;
                mHandler.sendMessage(message);
                break;
            case 268435464:
                mHandler.removeMessages(MESSAGE_NETWORK_BLOCK);
                mHandler.sendEmptyMessage(MESSAGE_NETWORK_BLOCK);
                break;
            case 268435465:
                mHandler.removeMessages(MESSAGE_TUNED_BITRATE);
                message = Message.obtain();
                message.what = MESSAGE_TUNED_BITRATE;
                // arg1 carries the bit rate, shown later divided by 1000.
                message.arg1 = (Integer) value1;
                mHandler.sendMessage(message);

                break;
            case 268435472:
                mHandler.removeMessages(MESSAGE_VIDEO_FPS);
                message = Message.obtain();
                message.what = MESSAGE_VIDEO_FPS;
                // The frame rate travels as a Float in obj, taken from the engine's second value.
                message.obj = (Float) value2;
                mHandler.sendMessage(message);
                break;
        }
    }

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * PushManager.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RESTART:
                    // Each failure raises tryTime before scheduling the restart, so the tenth
                    // failure sets it to 10 and no further restart is made; at most nine restarts
                    // happen.
                    if (tryTime < 10) {
                        startEngine(rtmpURL);
                    } else {
                        showMessage("Too many retries!\n", false);
                    }
                    break;
                case MESSAGE_CNT_SUCC:
                    showMessage("Connect success, start live.\n", false);
                    break;
                case MESSAGE_CNT_FAILED:
                    tryTime++;
                    showMessage("Connect failed, retry!\n", false);
                    // Stopping first ends the capture thread, and it also clears any restart
                    // already pending before the new one is queued.
                    stopEngine();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);
                    break;
                case MESSAGE_CNT_TIMEOUT:
                    tryTime++;
                    showMessage("Timeout, retry!\n", false);
                    stopEngine();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);
                    break;
                case MESSAGE_PUSH_FAILED:
                    tryTime++;
                    showMessage("Connect failed: (" + msg.arg1 + "), retry!\n", false);
                    stopEngine();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RESTART, 5000);
                    break;
                case MESSAGE_NETWORK_BLOCK:
                    Logger.e("-------------------------MESSAGE_NETWORK_BLOCK");
                    showMessage("Network congestion!\n", false);
                    break;
                case MESSAGE_TUNED_BITRATE:
                    // Integer division: an arg1 of 1500000 shows as 1500k, and anything under 1000
                    // shows as 0k.
                    showMessage("Bit rate adjustment: " + msg.arg1 / 1000 + "k!\n", false);
                    break;
                case MESSAGE_VIDEO_FPS:
                    // Relays the engine's frame rate to the owner's handler under
                    // MESSAGE_CAMERA_FPS.
                    Message message = new Message();
                    message.what = MESSAGE_CAMERA_FPS;
                    message.obj = (Float) msg.obj;
                    msgHandler.sendMessage(message);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every text is sent under MESSAGE_FPS, whatever isError is.
     */
    public void showMessage(String text, boolean isError) {
        Message message = new Message();
        message.what = MESSAGE_FPS;
        message.obj = text;
        msgHandler.sendMessage(message);
    }

    public PushEngine getPushEngine() {
        return pushEngine;
    }
}
