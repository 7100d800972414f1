/*
 * Encodes frames drawn onto a Surface that the codec itself creates, on a dedicated thread, and
 * sends each encoded buffer to engine.sendH264Data. The constructor configures an AVC encoder for
 * surface input and creates the surface, which getSurface hands to the frame producer. run()
 * starts the codec and polls its output with a timeout, copying each buffer out. It sends the
 * buffer with a timestamp relative to the first output and records engine.startPushTime on the
 * first output. The loop ends on an end-of-stream flag, an unexpected status or any exception;
 * stopEncoder signals end of input and then stops and releases the codec.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public final class SurfaceVideoEncoder extends Thread {
	private static final String TAG = "";

	private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	/**
	 * Each output poll waits at most 10000 µs, which is 10 ms.
	 */
	private static final int DEQUEUE_TIMEOUT_US = 10000;

	private MediaCodec  codec 	= null;
	private Surface  	inputSurface;
	private BaseEngine engine;

	@TargetApi(19)
	protected SurfaceVideoEncoder(BaseEngine engine, PushParam conf) throws Exception {
		try {
			final MediaFormat mMediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, conf.getVideoWidth(), conf.getVideoHeight());
			mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, conf.getVideoBitRate());
			mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, conf.getVideoFrameRate());
			mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			// MediaFormat measures this interval in seconds: a key frame every 2 seconds.
			mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

			codec = MediaCodec.createEncoderByType(MIME_TYPE);
			codec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

			// MediaCodec requires createInputSurface after configure and before start, which run()
			// calls.
			inputSurface = codec.createInputSurface();
			this.engine = engine;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception();
		}
	}

	public final Surface getSurface() {
		return inputSurface;
	}

	/**
	 * Once this nulls codec, run()'s next dequeue throws, and its catch ends the loop.
	 */
	public final void stopEncoder() {
		if(codec != null) {
			codec.signalEndOfInputStream();
			codec.stop();
			codec.release();
			codec = null;
		}
	}

	@Override
	public final void run(){
		codec.start();
		// get the codec output buffers
		ByteBuffer[] encoderOutputBuffers = codec.getOutputBuffers();

        Log.i(TAG, "----------------------------EncodeRecord Start--------------------------");
        boolean done = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		long timeStart = 0;
		long timeEnd = 0;
        while(!done){
			try {
				final int eobIndex = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
				if (eobIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
				} else if (eobIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// Buffer indices refer to the current array, so it is fetched again before any
					// index is used.
					encoderOutputBuffers = codec.getOutputBuffers();
					Log.d(TAG, "encoder output buffers changed");
				} else if (eobIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = codec.getOutputFormat();
					Log.d(TAG, "encoder output format changed: " + newFormat);
				} else if (eobIndex < 0) {
					// any other status ends the loop
					break;
				} else {
					// This ByteBuffer is H.264 encoded byte
					ByteBuffer outputBuffer = encoderOutputBuffers[eobIndex];
					if(outputBuffer == null)
					{
						Log.d(TAG, "============It's NULL. BREAK!=============");
						return;
					}
					// Limits reading to the valid bytes; with size 0 nothing is read and barray is
					// empty.
					if (info.size != 0) {
						((Buffer) outputBuffer).position(info.offset);
						((Buffer) outputBuffer).limit(info.offset + info.size);
					}
					// Codec-config buffers are only logged; they are still sent below like frames.
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						Log.w(TAG, "config flag received");
					}
					
					 final byte[] barray = new byte[info.size];
		             outputBuffer.get(barray);
					// The start time is shared with the engine and set only on the first output,
					// when it is still 0; timeStart then holds that output's pts.
					if(engine.startPushTime == 0){
						engine.startPushTime = System.currentTimeMillis();
					}
					if(engine.startPushTime > 0 && timeStart == 0){
						timeStart = info.presentationTimeUs; 
					}
					// A pts below the previous one is replaced by previous + 30000 µs: after
					// 1000000, a pts of 990000 becomes 1030000, and that value is then stored as
					// the previous one.
					if(timeEnd > info.presentationTimeUs && timeEnd != 0){
						info.presentationTimeUs = timeEnd + 30000;
					}
					timeEnd = info.presentationTimeUs;
					if(barray.length > 0 && engine.startPushTime > 0){
						// Sent in milliseconds from the first output: pts 2500000 with timeStart
						// 500000 gives 2000.
						engine.sendH264Data(barray, barray.length, (info.presentationTimeUs - timeStart) / 1000);						
					}
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						done = true;
					}
					codec.releaseOutputBuffer(eobIndex, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				done = true;
			}
        }
        Log.i(TAG, "----------------------------EncodeRecord End--------------------------");
	}
	
	/**
	 * Changes the target bitrate of the live codec; does nothing below API 19 or after stopEncoder
	 * has nulled the codec.
	 */
	@TargetApi(19) 
    public final void setBitrate(int bitrate) {
        Log.i(TAG, "SetBitrateOnFly bps = " + bitrate);
        if (Build.VERSION.SDK_INT >= 19) {
            if(codec != null){
            	final Bundle b = new Bundle();
            	b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            	codec.setParameters(b);
			}
        }
    }
}
