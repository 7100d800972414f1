/*
 * Streams the screen. create builds the native engine with hardware encoding. startRecord, which
 * needs create and setMediaProjection first, starts the native push, makes the encoder and points
 * a virtual display at its input surface. stopRecord undoes these steps in reverse. Audio given to
 * pushAudioData is dropped until a push runs and has its start time.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

import com.galmeto.engine.util.ShellOutputReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen broadcast engine. The MediaProjection (API 21) mirrors the screen into a
 * SurfaceVideoEncoder, which sends H.264 to the native engine; the microphone's PCM goes to the
 * native engine, which encodes it.
 */
@SuppressLint("NewApi")
public class ScreenRecord extends BaseEngine {
	private final Context context;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;

	public ScreenRecord(Context context) {
		this.context = context;
	}

	// Asks for root through su, off the main thread: true when the shell runs as uid 0
	public boolean superUser() {
		List<String> output = new ArrayList<String>();
		try {
			// Runs id as root; the reader thread collects the output lines, and joining it after
			// waitFor ensures every line has been read.
			Process su = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
			ShellOutputReader reader = new ShellOutputReader("su", su.getInputStream(), output);
			reader.start();
			su.waitFor();
			reader.join();
		} catch (Exception e) {
			return false;	// no su on this device
		}
		// The first output line must show uid 0, as id prints it when root is granted.
		return !output.isEmpty() && output.get(0).contains("uid=0");
	}

	public void setMediaProjection(MediaProjection mediaProjection) {
		this.mediaProjection = mediaProjection;
	}

	// Creates the native engine for param; the screen is always encoded by the hardware
	public int create(PushParam param) {
		param.setEncodeType(PushParam.PUSH_DATA_HARD_ENCODE);
		pushParam = param;
		return native_create(param);
	}

	/**
	 * Starts pushing to url and mirroring the screen into the encoder; 0 on success. Without a
	 * MediaProjection (refused, or below API 21) there is nothing to record and it returns -1.
	 */
	public int startRecord(String url) {
		// Also -1 when engineHandle is 0, which destroy leaves behind.
		if (engineHandle == 0 || mediaProjection == null) {
			return -1;
		}
		int ret = native_startPush(url);
		if (ret != 0) {
			return ret;
		}
		try {
			encodeRecord = new SurfaceVideoEncoder(this, pushParam);
		} catch (Exception e) {
			// The native push started above is stopped again, so a failed start leaves nothing
			// running.
			native_stopPush();
			return -2;
		}
		// Android 14 wants a callback registered before a capture starts
		mediaProjection.registerCallback(new MediaProjection.Callback() {
		}, null);
		// Mirrors the screen at the pushed size and screen density into the encoder's input
		// surface.
		virtualDisplay = mediaProjection.createVirtualDisplay("ScreenRecord", pushParam.getVideoWidth(), pushParam.getVideoHeight(),
				context.getResources().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				encodeRecord.getSurface(), null, null);
		// Cleared so that audio waits for this push's first video frame.
		startPushTime = 0;
		pushStatus = PushParam.KKPUSH_STATUS_START;
		encodeRecord.start();
		return 0;
	}

	public void stopRecord() {
		pushStatus = PushParam.KKPUSH_STATUS_STOP;
		// The display is released before the encoder stops, so nothing draws into the encoder's
		// surface afterwards.
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (encodeRecord != null) {
			encodeRecord.stopEncoder();
			encodeRecord = null;
		}
		native_stopPush();
	}

	public void destroy() {
		native_destory();
		engineHandle = 0;
	}

	// Audio waits for the first encoded video frame, which sets the push start it is stamped from
	@Override
	public int pushAudioData(byte[] buffer, int size, long ts) {
		if (pushStatus != PushParam.KKPUSH_STATUS_START || startPushTime == 0) {
			return -3;
		}
		// Timestamps become relative: ts 5000 with a start of 4000 sends 1000.
		return native_pushAudioData(buffer, size, ts - startPushTime);
	}
}
