/*
 * Encodes raw frames taken from the engine's video queue with a hardware MediaCodec encoder,
 * running as its own thread, and passes each encoded buffer to engine.sendH264Data. The
 * constructor tries encoder and color-format pairs from CodecSelector until one configures, and
 * throws if none does. run() starts the codec and then loops. Each pass blocks on the queue,
 * converts the frame into yuvBuffer through native_convertColorFormat, and calls encodeFrame,
 * which queues one input and drains whatever output is ready. stopEncoding clears running,
 * enqueues an empty frame and interrupts the thread, so the loop wakes, skips that frame and
 * releases the codec.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
* 视频硬编码器
*
*/
@SuppressLint("NewApi")
public final  class HardVideoEncoder extends Thread {
	private static String TAG = "";
	
	/**
	 * Read only by ptsForFrame, where it is the divisor.
	 */
	private int frameRate;
	
	// Set from the start, so a stopEncoding that comes before run() begins is not overwritten
	private volatile boolean running 		= true;
	/**
	 * Reset to null after every pass, so an interrupted take leaves null here instead of
	 * re-encoding the previous frame.
	 */
	private VideoFrame videoData 		= null;
	/**
	 * Set by the first pair that configures, started in run() and released and nulled when run()
	 * ends; setBitrate and requestKeyFrame check it for null.
	 */
	private MediaCodec	codec;
	
	/**
	 * Allocated on the first loop pass with engine.videoBufSize bytes and reused as the conversion
	 * target for every frame; its full length is queued as input.
	 */
	private byte[]		yuvBuffer 		= null;
	
	/**
	 * Holds the color format of the pair that configured, which getColorFormatType maps to a
	 * PushParam constant.
	 */
	private int			colorFormat 	= 0;
	
	private BaseEngine 	engine;

	/**
	 * 用于记录最后一次编码的视频的时间戳
	 */
	private long lastPresentationTime = 0;

	@SuppressWarnings("deprecation")
	protected HardVideoEncoder(BaseEngine engine, PushParam conf) throws Exception {
		frameRate = conf.getVideoFrameRate();
		this.engine = engine;
		boolean codecState = false;
		final CodecSelector.CodecInfo[] encoders = CodecSelector.selectCodecs(CodecSelector.MIME_TYPE);
		// The inner loop and the outer break both stop on codecState, so the first pair to
		// configure wins: if encoder 0 fails on both formats and encoder 1 succeeds on its first,
		// encoder 1 with that format is kept.
		if(encoders != null && encoders.length > 0){
			for (int nIndex = 0; nIndex< encoders.length; nIndex++) {
				if(codecState){
					break;
				}
				for (int nColorFormat=0; nColorFormat<encoders[nIndex].colorFormats.length && !codecState; ++nColorFormat) {
		            try {
		            	colorFormat = encoders[nIndex].colorFormats[nColorFormat];
		            	codec = MediaCodec.createByCodecName(encoders[nIndex].name);

		                MediaFormat inputFormat = MediaFormat.createVideoFormat(CodecSelector.MIME_TYPE, conf.getVideoWidth(), 
														conf.getVideoHeight());
		                inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, conf.getVideoBitRate());
		                inputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, conf.getVideoFrameRate());
		                inputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		                // MediaFormat measures this interval in seconds, so a key frame is
		                // requested every 10 seconds.
		                inputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
		                
		                //设置可为视频生成的特定于应用程序的媒体描述。
		                codec.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		                // Set only after configure returns, so a throw from createByCodecName or
		                // configure leaves it false and the next pair is tried.
		                codecState = true;
		            }catch (Exception e) {  
		            	e.printStackTrace(); 
		            	// The codec of the failed pair is freed before the next pair is tried
		            	if(codec != null){
		            		codec.release();
		            		codec = null;
		            	}
		            	continue;
		            }
				}
			}
			if(!codecState){
				Log.e(TAG, "The Hard video encode is not support!");
				throw new Exception();
			}
		}else{
			Log.e(TAG, "The Hard video encode is not support!");
			throw new Exception();
		}
	}

	/**
	 * The empty frame has dataSize 0, so it only wakes a blocked take(), and run() skips it;
	 * running is cleared first so the loop exits right after that pass.
	 */
	public final void stopEncoding() {
		running = false;
		VideoFrame frame = new VideoFrame(null, 0, 0, 0, 0);
		engine.getVideoQueue().offer(frame);
		interrupt();
	}

	@Override
	public final void run() {
		Log.i(TAG, "----------------------------MediaCodec Encode Video Start--------------------------");
		// Returns without starting when construction left no codec or when an earlier run already
		// released it.
		if(codec == null || engine == null){
			return;
		}
		// 启动MediaCodec ，等待传入数据
		codec.start();
		
		lastPresentationTime = 0;

		while(running) {

			try {
				// take() blocks until a frame arrives; on interrupt videoData stays null and the
				// pass does nothing.
				videoData = engine.getVideoQueue().take(); // frame to be encoded
			} catch (InterruptedException e1) {
				Log.e(TAG, "MediaCodec get data ERROR!!!");
				e1.printStackTrace();
			}

			if(yuvBuffer == null){
				yuvBuffer = new byte[engine.videoBufSize];
			}
			// Frames with dataSize 0, such as the one stopEncoding offers, are not encoded.
			if(videoData != null && videoData.getDataSize() > 0){
				engine.native_convertColorFormat( 
						engine.videoBufSize, videoData.getData(), yuvBuffer);
				// The timestamp is scaled by 1000 here and divided by 1000 before sending, so the
				// sent value is in the frame's own unit: 40 becomes pts 40000, and 40 is sent.
				encodeFrame(yuvBuffer, videoData.getTimestamp() * 1000);
			}
			videoData = null;
		}

		// clear source and the other
		codec.stop();
		codec.release();
		codec = null;

		Log.i(TAG, "----------------------------MediaCodec Encode Video Stop---------------------------");
	}

	/**
	 * 
	 * @param input  	data of input
	 * @param ptsTime 	time of stamp
	 * @return always 0
	 */
	private int encodeFrame(byte[] input, long ptsTime) {
		// Neither dequeue waits, so if no input buffer is free the frame is dropped, and output
		// buffers not yet ready are drained on a later call. Any error, including a frame larger
		// than the input buffer, is caught and logged, and that frame is lost.
		try{
			// 得到需要往MediaCodec写入数据的缓冲区
			ByteBuffer[] inputBuffers = codec.getInputBuffers();
			// 得到 MediaCodec 输出的数据
			ByteBuffer[] outputBuffers = codec.getOutputBuffers();
	
			// 获取可用于写入数据的缓冲区（不等待）
			int inputBufferIndex = codec.dequeueInputBuffer(0);
			if ( inputBufferIndex >= 0 ) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				((Buffer) inputBuffer).clear();
				inputBuffer.put(input);
				codec.queueInputBuffer(inputBufferIndex, 0, input.length,
					ptsTime, 0);
			}
	
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Any negative status, such as try-again, ends the drain for this call.
			int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			while(outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				// Keeps the largest pts seen, so sent timestamps never go backward: outputs at
				// 80000 and then 40000 are both sent as 80.
				if (lastPresentationTime == 0 || lastPresentationTime < bufferInfo.presentationTimeUs) {
					lastPresentationTime = bufferInfo.presentationTimeUs;
				}
				 final byte[] barray = new byte[bufferInfo.size];
	             outputBuffer.get(barray);
	             Log.e(TAG, "MEDIACODEC VIDEO size =" + barray.length + "   ptsTime = " + lastPresentationTime / 1000);
	             // Empty outputs are not sent but are still released below.
	             if(barray.length > 0){
	            	 engine.sendH264Data(barray, barray.length, lastPresentationTime / 1000);
				 }
	             codec.releaseOutputBuffer(outputBufferIndex, false);
	             outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
			}
		}catch(Throwable t) {
			Log.e(TAG, "MediaCodec encode video data ERROR!!!");
			t.printStackTrace();
		}
		return 0;
	}

	/**
	 * 计算pts
	 * @param frameIndex
	 * @return
	 */
	private long ptsForFrame(int frameIndex) {
		// Example: frameIndex 15 at frameRate 30 gives 500000 + 132.
		return (1000000 * frameIndex)/frameRate + 132;
	}

	/**
	 * 根据编码器的颜色格式返回对应的格式类型，未知格式返回 0
	 */
	public final int getColorFormatType() {
		switch(colorFormat) {
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
		case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			return PushParam.PUSH_VIDEO_FORMAT_NV12; // semi-planar
	    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
	    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
	        return PushParam.PUSH_VIDEO_FORMAT_I420; // planar
		}
		return 0;
	}

	private 	void 		logOutputFormat() {
		MediaFormat outputFormat = codec.getOutputFormat();
		int width = outputFormat.getInteger("width");
		int height = outputFormat.getInteger("height");
		int colorFormat = outputFormat.getInteger("color-format");
		int sliceHeight = outputFormat.getInteger("slice-height");
		int mime = outputFormat.getInteger("mime");
		int stride = outputFormat.getInteger("stride");
		Log.e(TAG, "MediaCodec MediaFormat width = " + width +
				",  heigth = " + height + 
				",  color-format = " + colorFormat +
				",  slice-height = " + sliceHeight +
				",  mime = " + mime +
				",  stride = " + stride);
	}

	/**
	 * Changes the target bitrate of the live codec; does nothing below API 19 or when no codec is
	 * held.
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
	
	/**
	 * Does nothing below API 19 or when no codec is held, so key frames then follow only the
	 * configured interval.
	 */
	@TargetApi(19) 
    private void requestKeyFrame() {
        Log.i(TAG, "RequestKeyFrameSoon");
        if (Build.VERSION.SDK_INT >= 19) {
            final Bundle b = new Bundle();
            // 0 表示立即请求关键帧
            b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            if(codec != null){
            	codec.setParameters(b);
			}
        }
    }
}
