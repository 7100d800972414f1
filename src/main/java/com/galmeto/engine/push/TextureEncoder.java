/*
 * Owns a MediaCodec H.264 encoder fed through an input surface, plus an EGL context and a window
 * surface on that input surface. The first encode call builds both from the GL state that is
 * current on the preview thread, so the new context shares the camera texture. Every later frame
 * switches to the encoder surface, draws, stamps and swaps, drains the codec to the engine, then
 * switches back. All public methods synchronize on this, so effect, bitrate and stop calls from
 * other threads never interleave with a frame.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.live.lib.BaseFilter;
import com.galmeto.engine.live.lib.BeautyFilter;
import com.galmeto.engine.live.lib.RetroFilter;
import com.galmeto.engine.live.lib.WarmFilter;
import com.galmeto.engine.live.lib.CrossProcessFilter;
import com.galmeto.engine.live.lib.BlueFilter;
import com.galmeto.engine.live.lib.VividFilter;
import com.galmeto.engine.live.lib.LomoFilter;
import com.galmeto.engine.live.lib.FreshFilter;
import com.galmeto.engine.live.lib.VioletFilter;
import com.galmeto.engine.live.lib.JuicyFilter;
import com.galmeto.engine.live.lib.OldMovieFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * H.264 encoder of smooth mode. CameraPreview hands it each camera texture on its GL thread; it
 * draws the texture through its own filter into the MediaCodec input surface, with an EGL
 * context of its own that shares the preview's textures. While the app is in the background
 * drawFrame feeds it black frames instead. Frames are stamped in ms from the engine's push
 * start, like the audio.
 */
@SuppressLint("NewApi")
public final class TextureEncoder {
	private static final String TAG = "TextureEncoder";
	private static final String MIME_TYPE = "video/avc";
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	// The filters of effect types 0 to 11, numbered as in PreviewEngine
	private static final Class<?>[] FILTERS = {BaseFilter.class, BeautyFilter.class, OldMovieFilter.class,
			JuicyFilter.class, BlueFilter.class, CrossProcessFilter.class, FreshFilter.class, LomoFilter.class,
			RetroFilter.class, VividFilter.class, VioletFilter.class, WarmFilter.class};

	private BaseEngine engine;
	private MediaCodec codec;
	private EGLDisplay eglDisplay;
	private EGLContext eglContext;
	private EGLSurface eglSurface;
	private int width;
	private int height;
	private BaseFilter filter;
	/**
	 * Starts as the plain filter, so the first frame installs it; filter stays null until then.
	 */
	private BaseFilter nextFilter = new BaseFilter();
	private boolean runBackGround = false;
	private boolean stopped = false;

	/**
	 * Encodes one camera frame. Runs on the preview's GL thread, whose context and surface are
	 * current again on return. Frames before the first audio sample (no push start yet) are
	 * dropped.
	 */
	public synchronized void encode(BaseEngine engine, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// Frames are also dropped once stopped, including after a failed setup.
		if (stopped || runBackGround || engine.getStartPushTime() == 0) {
			return;
		}
		// The preview's context and surfaces are saved here and made current again at the end.
		EGLContext shared = EGL14.eglGetCurrentContext();
		EGLSurface draw = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		EGLSurface read = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		// Setup needs the preview's context to be current, which it is here; on failure stopped is
		// set and setup is never tried again.
		if (codec == null && !prepare(engine, shared)) {
			stopped = true;
			return;
		}
		makeCurrent();
		// The swap happens with the encoder's context current, since the filter's program belongs
		// to that context.
		if (nextFilter != null) {
			if (filter != null) {
				filter.onDestroy();
			}
			filter = nextFilter;
			nextFilter = null;
			filter.onInit();
			filter.onOutputSizeChanged(width, height);
		}
		// The camera texture is readable here because the encoder's context shares objects with
		// the preview's context.
		filter.onDraw(cubeBuffer, width, height, textureBuffer, textureId);
		present();
		EGL14.eglMakeCurrent(eglDisplay, draw, read, shared);
	}

	/**
	 * Sends a black frame; PushEngine's BlackFrameLoop calls it every frameIntervalMs while the
	 * preview is gone.
	 */
	public synchronized void drawFrame(int frameIndex, int frameIntervalMs) {
		// Only runs after a camera frame has set up the codec; before that, nothing is sent.
		if (codec == null || stopped) {
			return;
		}
		makeCurrent();
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		present();
		// Leaves no context current on this thread, because an EGL context can be current on only
		// one thread at a time and encode makes it current on the preview thread.
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	}

	// Camera frames are skipped while in the background
	public synchronized void setRunBackGround(boolean runBackGround) {
		this.runBackGround = runBackGround;
	}

	// Takes effect from the next frame; width and height are the pushed size, which the codec has
	public synchronized void setEffect(int effectType, int width, int height, EffectParam effectParam) {
		try {
			// An effect type outside 0..11 throws ArrayIndexOutOfBoundsException, which becomes
			// the IllegalStateException below.
			nextFilter = (BaseFilter) FILTERS[effectType].newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("No filter of that type!");
		}
		// Beauty settings are applied only when both the filter and the parameters are the beauty
		// kind; otherwise effectParam is ignored.
		if (nextFilter instanceof BeautyFilter && effectParam instanceof EffectParam.BeautyParam) {
			EffectParam.BeautyParam p = (EffectParam.BeautyParam) effectParam;
			BeautyFilter bf = (BeautyFilter) nextFilter;
			bf.setBright(p.bright);
			bf.setRed(p.red);
			bf.setStrength(p.strength);
		}
	}

	public synchronized void setBitrate(int bitrate) {
		// The bitrate parameter needs API 19; before the first frame, or below API 19, the call
		// does nothing.
		if (codec != null && Build.VERSION.SDK_INT >= 19) {
			Bundle b = new Bundle();
			b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
			codec.setParameters(b);
		}
	}

	// Ends the stream and frees the codec and the EGL objects; later frames are dropped
	public synchronized void stopRecording() {
		// Set first, so even with no codec a later encode will not start one.
		stopped = true;
		if (codec == null) {
			return;
		}
		// The filter's program is deleted in its own context before that context is destroyed.
		makeCurrent();
		filter.onDestroy();
		EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(eglDisplay, eglSurface);
		EGL14.eglDestroyContext(eglDisplay, eglContext);
		codec.stop();
		codec.release();
		codec = null;
	}

	// The codec at the engine's video size and rate, and a context sharing the preview's textures
	private boolean prepare(BaseEngine engine, EGLContext shared) {
		PushParam param = engine.getPushParam();
		width = param.getVideoWidth();
		height = param.getVideoHeight();
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			// Input comes from a surface rather than byte buffers, which lets GL draw the frames
			// in.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, param.getVideoBitRate());
			format.setInteger(MediaFormat.KEY_FRAME_RATE, param.getVideoFrameRate());
			// A key frame every 2 seconds.
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
			codec = MediaCodec.createEncoderByType(MIME_TYPE);
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// Uses the preview's display, since the shared context must live on the same display.
			eglDisplay = EGL14.eglGetCurrentDisplay();
			int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
			EGLConfig[] configs = new EGLConfig[1];
			// Takes the first config that matches 8-bit RGB and GLES2 rendering.
			EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, new int[1], 0);
			eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared,
					new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
			// MediaCodec requires createInputSurface between configure and start, which is the
			// order used here.
			eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], codec.createInputSurface(),
					new int[]{EGL14.EGL_NONE}, 0);
			codec.start();
		} catch (Exception e) {
			Log.e(TAG, "encoder setup failed", e);
			codec = null;
			return false;
		}
		this.engine = engine;
		return true;
	}

	private void makeCurrent() {
		EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		GLES20.glViewport(0, 0, width, height);
	}

	// Stamps and sends the drawn frame, then passes on whatever the codec has encoded
	private void present() {
		// Milliseconds since the push start, converted to nanoseconds: 40 ms becomes 40000000 ns.
		long ms = System.currentTimeMillis() - engine.getStartPushTime();
		EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, ms * 1000000L);
		EGL14.eglSwapBuffers(eglDisplay, eglSurface);
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		for (int out = codec.dequeueOutputBuffer(info, 0); out != MediaCodec.INFO_TRY_AGAIN_LATER; out = codec.dequeueOutputBuffer(info, 0)) {
			if (out < 0) {
				continue;	// format or buffers changed
			}
			ByteBuffer output = codec.getOutputBuffers()[out];
			byte[] h264 = new byte[info.size];
			((Buffer) output).position(info.offset);
			output.get(h264);
			if (h264.length > 0) {
				// The codec reports µs and the engine takes ms: 40000 µs is sent as 40.
				engine.sendH264Data(h264, h264.length, info.presentationTimeUs / 1000);
			}
			codec.releaseOutputBuffer(out, false);
		}
	}
}
