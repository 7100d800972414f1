/*
 * Runs a MediaCodec AAC encoder on its own thread. The thread blocks on the engine's audio queue
 * and copies each PCM frame into a codec input buffer. After each frame it drains every ready
 * output buffer to the engine. The codec is configured in the constructor but only started and
 * released inside run, so start() is called once and stopThread ends the thread.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * AAC encoder thread: encodes the PCM frames that the engine queues and hands each AAC frame to
 * the engine, stamped in ms from the start of the push.
 */
@SuppressLint("NewApi")
public final class AudioEncoder extends Thread {
	private static final String MIME_TYPE = "audio/mp4a-latm";

	private final BaseEngine engine;
	private final MediaCodec codec;
	private volatile boolean running = true;

	protected AudioEncoder(BaseEngine engine, PushParam conf) throws Exception {
		this.engine = engine;
		MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, conf.getAudioSampleRate(), conf.getAudioChannel());
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, conf.getAudioBitRate());
		codec = MediaCodec.createEncoderByType(MIME_TYPE);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
	}

	// Ends run(), which then releases the codec
	public void stopThread() {
		running = false;
		interrupt();
	}

	@Override
	public void run() {
		codec.start();
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		try {
			while (running) {
				VideoFrame frame = engine.getAudioQueue().take();
				// Waits up to 10 ms (10000 µs) for an input buffer; if none frees up, the frame
				// already taken is dropped.
				int in = codec.dequeueInputBuffer(10000);
				if (in >= 0) {
					ByteBuffer input = codec.getInputBuffers()[in];
					((Buffer) input).clear();
					// A frame larger than the input buffer is cut to fit.
					int size = Math.min(frame.getDataSize(), input.remaining());
					input.put(frame.getData(), 0, size);
					// Frame times are in ms and the codec takes µs: 40 ms becomes 40000.
					codec.queueInputBuffer(in, 0, size, frame.getTimestamp() * 1000, 0);
				}
				// Drains without waiting until the codec has nothing ready; negative status codes
				// are skipped.
				for (int out = codec.dequeueOutputBuffer(info, 0); out != MediaCodec.INFO_TRY_AGAIN_LATER; out = codec.dequeueOutputBuffer(info, 0)) {
					if (out < 0) {
						continue;	// format or buffers changed
					}
					ByteBuffer output = codec.getOutputBuffers()[out];
					byte[] aac = new byte[info.size];
					((Buffer) output).position(info.offset);
					output.get(aac);
					if (aac.length > 0) {
						engine.sendAACData(aac, aac.length, info.presentationTimeUs / 1000);
					}
					codec.releaseOutputBuffer(out, false);
				}
			}
		} catch (InterruptedException e) {
			// stopThread woke the wait for a frame
		}
		codec.stop();
		codec.release();
	}
}
