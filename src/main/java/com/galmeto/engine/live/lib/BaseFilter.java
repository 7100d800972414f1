/*
 * Builds a GLES20 program from a vertex shader and an external-texture fragment shader, then draws
 * one quad with it. The shader text is fixed at construction. onInit compiles it and looks up the
 * attribute and sampler locations, so it must run on the GL thread before onDraw. onDestroy
 * deletes the program. Subclasses change only the colour step through effect, or set extra
 * uniforms in onPrepare.
 */
package com.galmeto.engine.live.lib;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.galmeto.engine.push.ProgramUtils;

import java.nio.FloatBuffer;

/**
 * A GLES20 filter that draws the camera's external texture over a quad. The plain filter passes
 * the picture through; subclasses give their own fragment shader, which samples
 * inputImageTexture at textureCoordinate.
 */
public class BaseFilter {
	/**
	 * Positions pass through unchanged, so the quad's coordinates are already in clip space; only
	 * the xy of the texture coordinate reaches the fragment shader.
	 */
	protected static final String vertexShader =
			"attribute vec4 position;\n" +
			"attribute vec4 inputTextureCoordinate;\n" +
			"varying vec2 textureCoordinate;\n" +
			"void main() {\n" +
			"\tgl_Position = position;\n" +
			"\ttextureCoordinate = inputTextureCoordinate.xy;\n" +
			"}\n";
	// Copies the camera's external (OES) texture
	protected static final String fragmentShader = effect("");

	private final String mVertexShader;
	private final String mFragmentShader;
	/**
	 * Stays 0 when ProgramUtils could not compile or link the shaders.
	 */
	protected int programId;
	protected int beautyPositionLoc;
	protected int beautyTexCoordLoc;
	protected int beautyInputLoc;
	private int outputWidth;
	private int outputHeight;
	private boolean initialized;

	public BaseFilter() {
		this(vertexShader, fragmentShader);
	}

	public BaseFilter(String vertexShader, String fragmentShader) {
		mVertexShader = vertexShader;
		mFragmentShader = fragmentShader;
	}

	/**
	 * An external-texture fragment shader: body changes the sampled colour c (a vec3) before it
	 * is written.
	 */
	protected static String effect(String body) {
		// The body runs once c, its weighted grey value g and its distance d from the picture
		// centre are known; d is 0 at the centre and about 0.707 in a corner. Whatever the body
		// leaves in c is clamped to 0..1 when written, so a body may overshoot.
		return "#extension GL_OES_EGL_image_external : require\n" +
				"precision mediump float;\n" +
				"varying vec2 textureCoordinate;\n" +
				"uniform samplerExternalOES inputImageTexture;\n" +
				"void main() {\n" +
				"\tvec3 c = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
				"\tfloat g = dot(c, vec3(0.299, 0.587, 0.114));\n" +
				"\tfloat d = distance(textureCoordinate, vec2(0.5));\n" +
				body +
				"\tgl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n" +
				"}\n";
	}

	// Needs the GL context current
	public void onInit() {
		programId = ProgramUtils.createProgram(mVertexShader, mFragmentShader);
		beautyPositionLoc = GLES20.glGetAttribLocation(programId, "position");
		beautyTexCoordLoc = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
		beautyInputLoc = GLES20.glGetUniformLocation(programId, "inputImageTexture");
		initialized = true;
	}

	public void onOutputSizeChanged(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	// Called with the program in use, right before the quad is drawn
	public void onPrepare() {
	}

	public void onDestroy() {
		initialized = false;
		GLES20.glDeleteProgram(programId);
	}

	/**
	 * Draws the external texture textureId into the current framebuffer and viewport; cubeBuffer
	 * and textureBuffer hold the quad's 4 positions and texture coordinates.
	 */
	public void onDraw(FloatBuffer cubeBuffer, int width, int height, FloatBuffer textureBuffer, int textureId) {
		GLES20.glUseProgram(programId);
		// The attribute pointer reads from the buffer's current position, so the buffer is rewound
		// first; each vertex takes two floats.
		cubeBuffer.position(0);
		GLES20.glVertexAttribPointer(beautyPositionLoc, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
		GLES20.glEnableVertexAttribArray(beautyPositionLoc);
		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(beautyTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(beautyTexCoordLoc);
		// The sampler uniform is set to 0 to match the texture unit bound here.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glUniform1i(beautyInputLoc, 0);
		// Subclass uniforms belong here, after glUseProgram and before the draw.
		onPrepare();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(beautyPositionLoc);
		GLES20.glDisableVertexAttribArray(beautyTexCoordLoc);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
	}

	// Sets a float uniform of this filter's program
	protected void setFloat(int location, float value) {
		// glUniform writes to the program in use, so that program is selected first.
		GLES20.glUseProgram(programId);
		GLES20.glUniform1f(location, value);
	}

	public int getOutputWidth() {
		return outputWidth;
	}

	public int getOutputHeight() {
		return outputHeight;
	}

	public boolean isInitialized() {
		return initialized;
	}
}
