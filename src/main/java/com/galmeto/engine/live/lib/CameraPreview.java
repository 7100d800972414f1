/*
 * Owns the camera's GL texture and SurfaceTexture, and draws each camera frame through the current
 * filter on the view's GL thread. Camera, rotation, filter and push engine are set from other
 * threads. Rotation and engine go through volatile fields that are read once per frame. The filter
 * goes through a lock and is swapped at the start of a frame. Rendering is on demand: each new
 * camera frame asks the view for one draw.
 */
package com.galmeto.engine.live.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.galmeto.engine.push.PushEngine;
import com.galmeto.engine.push.TextureEncoder;
import com.galmeto.engine.util.media.MediaScanResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the camera on a GLSurfaceView through a filter. The camera draws into a SurfaceTexture
 * on the view's GL thread; each frame is drawn on screen and, while a push engine has a
 * TextureEncoder (smooth mode), handed to it as well.
 */
public class CameraPreview implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
	private static final String TAG = "CameraPreview";
	// Full-viewport quad as a triangle strip
	private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

	private final FloatBuffer cubeBuffer = floatBuffer(CUBE);
	private volatile FloatBuffer textureBuffer = floatBuffer(TextureUtils.TEXTURE_NORMAL);
	private volatile PushEngine pushEngine;
	private GLSurfaceView surfaceView;
	private SurfaceTexture surfaceTexture;
	private Camera camera;
	private int textureId;
	private int width;
	private int height;
	/**
	 * Used only on the GL thread; nextFilter, guarded by this, hands a new filter over.
	 */
	private BaseFilter filter = new BaseFilter();
	private BaseFilter nextFilter;

	// Carries a media scan's result to the handler that reports it (ScanCompletionListener)
	static final class PreviewRunnerTask {
		MediaScanResult mScanResult;
		Handler mHandler;
	}

	public CameraPreview(Context context) {
	}

	public void setSurfaceView(GLSurfaceView view) {
		surfaceView = view;
		view.setEGLContextClientVersion(2);
		view.setRenderer(this);
		// Frames are drawn only when onFrameAvailable asks for them.
		view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	/**
	 * Shows camera, turned clockwise by degrees and mirrored as asked; the caller starts its
	 * preview.
	 */
	public synchronized void setCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
		this.camera = camera;
		setRotation(Rotation.fromDegrees(degrees), flipHorizontal, flipVertical);
		attachCamera();
	}

	// Frames go to the engine's TextureEncoder, looked up per frame, since each push start makes a new one
	public void setPushEngine(PushEngine pushEngine) {
		this.pushEngine = pushEngine;
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		textureBuffer = floatBuffer(TextureUtils.getTextureCoords(rotation, flipHorizontal, flipVertical));
	}

	// Replaces the filter from the next frame
	public synchronized void setFilter(BaseFilter filter) {
		nextFilter = filter;
	}

	// The camera draws into the SurfaceTexture once both exist
	private synchronized void attachCamera() {
		// Called after both setCamera and onSurfaceCreated, so whichever of the two comes last
		// attaches the camera.
		if (camera != null && surfaceTexture != null) {
			try {
				camera.setPreviewTexture(surfaceTexture);
			} catch (Exception e) {
				Log.e(TAG, "camera preview texture", e);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		textureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		SurfaceTexture texture = new SurfaceTexture(textureId);
		texture.setOnFrameAvailableListener(this);
		synchronized (this) {
			surfaceTexture = texture;
		}
		attachCamera();
		// The GL context is current in this callback, which onInit needs.
		filter.onInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		filter.onOutputSizeChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Latches the newest camera frame into textureId; this must come before the draw.
		surfaceTexture.updateTexImage();
		BaseFilter next;
		synchronized (this) {
			next = nextFilter;
			nextFilter = null;
		}
		if (next != null) {
			// The old program is deleted in the context it was made in, and the new filter gets
			// the current size.
			filter.onDestroy();
			filter = next;
			filter.onInit();
			filter.onOutputSizeChanged(width, height);
		}
		// Read once, so the screen and the encoder use the same coordinates even if setRotation
		// runs during the frame.
		FloatBuffer texture = textureBuffer;
		GLES20.glViewport(0, 0, width, height);
		filter.onDraw(cubeBuffer, width, height, texture, textureId);
		PushEngine engine = pushEngine;
		// With no encoder, the frame is only shown on screen.
		TextureEncoder encoder = engine == null ? null : engine.getTextureEncoder();
		if (encoder != null) {
			encoder.encode(engine, textureId, cubeBuffer, texture);
		}
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		// requestRender queues one draw on the GL thread, whichever thread reports the frame.
		surfaceView.requestRender();
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// A direct buffer in native order, four bytes per float, rewound so GL reads from the
		// first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
