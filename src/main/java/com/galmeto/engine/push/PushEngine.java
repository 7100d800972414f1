/*
 * Java side of a live push engine. createEngine validates a PushParam, may switch it to hardware
 * encoding, and creates the native instance. Calls must then run in the order startPush,
 * pushAudioData or pushVideoData, stopPush, destroyEngine, and each refuses to act while
 * engineHandle is 0. In hardware mode, audio and video are wrapped in VideoFrame objects and
 * offered to audioQueue and videoQueue for encoder threads; in software mode they go straight to
 * native methods. pushStatus gates the data methods, the first audio frame sets startPushTime as
 * the zero point for hardware-mode timestamps, and BlackFrameLoop feeds frames while in the
 * background.
 */
package com.galmeto.engine.push;

import android.os.Build;
import android.util.Log;

import com.galmeto.engine.live.EffectParam;
import com.galmeto.engine.util.AndroidUtils;

import java.util.Arrays;

public class PushEngine extends BaseEngine
{
	private static String TAG="PushEngine";
	/**
	 * Set by setRunBackGround while pushing and cleared by stopPush; BlackFrameLoop keeps running
	 * only while this stays true.
	 */
	private boolean runBackGround = false;
	/**
	 * Zero-filled 4:2:0 frame of preview size (width*height*3/2 bytes), allocated only for
	 * hardware encoding and queued by BlackFrameLoop while in the background.
	 */
	private byte[] blackBuf = null;
	private AndroidUtils androidUtils = null;
	
	public PushEngine()
	{    
	}
	
	//创建发送引擎实例
	public int createEngine(PushParam pushParam)
	{
		// Every validation failure returns -1 before any native state is touched.
		int ret = -1;
		Log.i(TAG, "PushEngine createEngine");
		System.out.println("PushEngine createEngine");
		if(null == pushParam)
		{
			Log.e(TAG, "[PUSH] push param is null, please input param value!");
			return ret;
		}
		
		//检查音频通道是否支持
		if(!PushParam.checkSupportType(pushParam.getAudioChannel(), PushParam.SUPPORT_AUDIO_CHANNEL))
		{
			Log.e(TAG, "[PUSH] push param audio channel is not support, please input param value again!");
			return ret;
		}
		
		//检查音频采样率是否支持
		if(!PushParam.checkSupportType(pushParam.getAudioSampleRate(), PushParam.SUPPORT_AUDIO_SAMPLERATE))
		{
			Log.e(TAG, "[PUSH] push param audio sample rate is not support, please input param value again!");
			return ret;
		}
		
		//检查视频格式是否支持
		if(!PushParam.checkSupportType(pushParam.getVideoFormat(), PushParam.SUPPORT_VIDEO_FORMAT))
		{
			Log.e(TAG, "[PUSH] push param video format is not support, it support NV21, please input param value again!");
			return ret;
		}
		
		//编码器输入的格式设置成I420
		pushParam.setDstVideoFormat(PushParam.PUSH_VIDEO_FORMAT_I420);
		//初始化硬件编码
		if(pushParam.getPushMode() == PushParam.PUSH_CAMERA_MODE_SMOOTH)
		{
			// Smooth mode needs SDK 19 or higher, as hard encoding does, and always forces hard
			// encoding.
			if(Build.VERSION.SDK_INT < 19)
			{
				Log.e(TAG, "[PUSH] push param push mode smooth is not support, the android sdk is too less!");
				return ret;
			}
			
			pushParam.setEncodeType(PushParam.PUSH_DATA_HARD_ENCODE);
		}
		
		// This check runs after the smooth-mode override but before hardEncodeInit, so blackBuf is
		// allocated even when hardEncodeInit falls back to soft encoding.
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			this.hardEncodeInit(pushParam);
			// For a 1280x720 preview this is 1280*720*3/2 = 1,382,400 bytes.
			blackBuf = new byte[pushParam.getPreviewHeight() * pushParam.getPreviewWidth() * 3 / 2];
		}
		
		// Status is reset before native_create, so no data is accepted until startPush succeeds.
		pushStatus = PushParam.KKPUSH_STATUS_NONE;
		ret = native_create(pushParam);
		
		// pushParam is kept even when native_create fails, so callers must check ret.
		this.pushParam = pushParam;
		androidUtils = new AndroidUtils();
		Log.e(TAG, "PushEngine createEngine ret = " + ret + "       engineHandle = " + String.valueOf(engineHandle));
		System.out.println("PushEngine createEngine ret = " + ret + "       engineHandle = " + String.valueOf(engineHandle));
		return ret;
	}
	
	//销毁发送引擎
	public int destroyEngine()
	{
		Log.i(TAG, "PushEngine destroyEngine");
		System.out.println("PushEngine destroyEngine");
		int ret = 0;
		// Destroying twice, or before any create, does nothing and returns 0.
		if(engineHandle == 0)
		{
			ret = 0;
			return ret;
		}
		
		pushStatus = PushParam.KKPUSH_STATUS_NONE;
		//native方法销毁实例
		ret = native_destory();
		if(ret != 0)
		{
			Log.e(TAG, "PushEngine destroyEngine ERROR ret = " + ret);
			System.out.println("PushEngine destroyEngine ERROR ret = " + ret);
		}
		
		// The handle is cleared even if native destroy reported an error, so later calls treat the
		// engine as absent.
		engineHandle=0;
		return ret;
	}
	
	/**
	 * Reflects encodeType after createEngine's possible fallback to soft encoding, and returns
	 * false before any engine was created.
	 */
	public boolean isSupportHWEncode()
	{
		if(null != pushParam && pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
			return true;
		
		return false;
	}
	   
	//开始发送码流
	public int startPush(String pushURL)
	{
		int ret = -1;
		Log.i(TAG, "PushEngine startPush");
		System.out.println("PushEngine startPush");
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ startPush ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ startPush ] The engine is not create, please create first!!");
			return ret;
		}
		
		if(pushURL == null || pushURL.equalsIgnoreCase(""))
		{
			Log.e(TAG, "PushEngine[PUSH] push url can not null!");
			System.out.println("PushEngine[PUSH] push url can not null!");
			return ret;
		}
		
		//发送硬编码数据
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			try
			{
				//启动音频编码线程
				encodeAudio = new AudioEncoder(this, pushParam);
				encodeAudio.start();
				// In smooth mode, video goes through TextureEncoder instead of the queue-fed
				// HardVideoEncoder.
				if(pushParam.getPushMode() != PushParam.PUSH_CAMERA_MODE_SMOOTH)
				{
					//不是流畅模式下启动H264硬编码线程
					encodeVideo = new HardVideoEncoder(this, pushParam);
					encodeVideo.start();
				}
				else
				{
					textureEncoder = new TextureEncoder();
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "PushEnginestartPush hard encode is error!");
				System.out.println("PushEnginestartPush hard encode is error!");
				// Encoder setup failed, so native_startPush is never reached and an audio encoder
				// already started is stopped again.
				if(encodeAudio != null) encodeAudio.stopThread();
				return -2;
			}
		}
		// Reset so that the first audio frame after this start fixes the timestamp origin in
		// pushAudioData.
		startPushTime = 0;
		Log.i(TAG, "before PushEngine native_startPush");
		System.out.println("before PushEngine native_startPush");
		ret = native_startPush(pushURL);
		Log.i(TAG, "after PushEngine native_startPush");
		System.out.println("after PushEngine native_startPush");
		if(ret != 0)
		{
			Log.e(TAG, "PushEngine startPush ERROR ret = " + ret);
			System.out.println("PushEngine startPush ERROR ret = " + ret);
			// The encoder threads started above are stopped again, as nothing will push to them.
			if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
			{
				if(encodeAudio != null) encodeAudio.stopThread();
				if(encodeVideo != null) encodeVideo.stopEncoding();
			}
		}
		else
		{
			// Only a successful native start lets pushAudioData and pushVideoData accept frames.
			pushStatus = PushParam.KKPUSH_STATUS_START;
		}
		
		return ret;
	}
	
	//停止发送码流
	public int stopPush()
	{
		Log.i(TAG, "PushEngine stopPush");
		System.out.println("PushEngine stopPush");
		int ret = 0;
		if(engineHandle == 0)
		{
			Log.e(TAG, "PushEngine[ stopPush ] The engine is not create, please create first!!");
			System.out.println("PushEngine[ stopPush ] The engine is not create, please create first!!");
			ret = -1;
			return ret;
		}
		
		// Set before the encoder threads stop, so concurrent push calls return -3 instead of
		// queueing more frames.
		pushStatus = PushParam.KKPUSH_STATUS_STOP;

		//硬编码需要停止处理音视频码流从数据堆队列获取数据的线程
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			if(pushParam.getPushMode() == PushParam.PUSH_CAMERA_MODE_SMOOTH && textureEncoder != null)
			{
				textureEncoder.stopRecording();
				textureEncoder = null;
			}
			else if(encodeVideo != null)
			{
				// Pending frames are dropped rather than encoded before the encoder stops.
				videoQueue.clear();
				encodeVideo.stopEncoding();
			}

			if(encodeAudio != null)
			{
				audioQueue.clear();
				encodeAudio.stopThread();			
			}
		}

		// This ends any BlackFrameLoop, whose loop condition reads this flag.
		runBackGround = false;
		startPushTime = 0;
		
		//native方法停止发送码流
		ret = native_stopPush();
		if(ret != 0)
		{	
			Log.e(TAG, "PushEngine stopPush ERROR ret = " + ret);
			System.out.println("PushEngine stopPush ERROR ret = " + ret);
		}
		else
		{
			pushStatus = PushParam.KKPUSH_STATUS_STOP;
		}
		Log.e(TAG, "leave stopPush, textureEncoder=" + textureEncoder);
		System.out.println("leave stopPush, textureEncoder=" + textureEncoder);
		return ret;
	}
	
	//发送视频码流
	public int pushVideoData(byte[] data, long frameTime)
	{
		int ret = 0;
		if(engineHandle == 0)
		{
			Log.e(TAG, "pushVideoData: The engine is not create, please create first!!");
			ret = -1;
			return ret;
		}

		// Returns -3 before startPush succeeds and after stopPush.
		if(pushStatus != PushParam.KKPUSH_STATUS_START)
		{
			Log.e(TAG, "pushVideoData: The engine is not start push, please wait!!");
			ret = -3;
			return ret;
		}
		// Smooth mode ignores byte frames because video reaches the encoder through
		// TextureEncoder, so 0 is returned.
		if(pushParam.getPushMode() == PushParam.PUSH_CAMERA_MODE_SMOOTH) return ret;
		
		//采用硬编码
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE && null != encodeVideo)
		{	
			// Video waits for the first audio frame to set startPushTime, and each frame before
			// that is dropped with -2. If audio first arrives at 5000 and video at 5040, the video
			// is queued with timestamp 40.
			if(startPushTime == 0)
			{
				ret = -2;
			}
			else
			{			
				videoData = new VideoFrame(data, data.length, 0, 0, frameTime - startPushTime);
				videoQueue.offer(videoData);
			}
		}
		//采用软编码
		else
		{
			// The soft path passes the caller's absolute frameTime; only the hard path rebases
			// times to startPushTime.
			ret = native_pushVideoData(data, 0, frameTime);
			if(ret != 0)
			{
				Log.e(TAG, "pushVideoData ERROR ret = " + ret);
			}
		}
		
		return ret;
	}
	
	
	//发送音频码流
	@Override
	public int pushAudioData(byte[] data, int dataSize, long audioTime)
	{
		int ret = 0;
		if(engineHandle == 0)
		{
			Log.e(TAG, "pushAudioData: The engine is not create, please create first!!");
			ret = -1;
			return ret;
		}
		
		//如果引擎没有开始推流返回错误码
		if(pushStatus != PushParam.KKPUSH_STATUS_START)
		{
			Log.e(TAG, "pushAudioData: The engine is not start push, please wait!!");
			ret = -3;
			return ret;
		}
		
		//如果用户设置静音需要替换音频码流为0
		if(isPushMuted())
		{
			// A fresh zero-filled array of dataSize bytes replaces the reference, so the caller's
			// array is left untouched.
			data = new byte[dataSize];
			Arrays.fill(data, (byte) 0);
		}
		
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE && null != encodeAudio)
		{	
			if(startPushTime == 0)
			{
				// The first audio frame after start becomes time zero for both queues.
				startPushTime = audioTime;
			}
			
			//将音频数据加入音频队列
			audioData = new VideoFrame(data, dataSize, 0, 0, audioTime - startPushTime);                    	               
			audioQueue.offer(audioData);
		}
		else
		{
			// The soft path hands the absolute audioTime to native code.
			ret = native_pushAudioData(data, dataSize, audioTime);
			if(ret != 0)
			{
				Log.e(TAG, "pushAudioData ERROR ret = " + ret);
			}
		}
		
		return ret;
	}
	
	//Set change bit rate,using dynamic bit rate
	public int setChangeBitRate(boolean isToChangeBR)
	{
		int ret = 0;
		ret = native_setChangeBitRate(isToChangeBR);
		if(ret != 0)
		{
			Log.e(TAG, "setChangeBitRate ERROR ret = " + ret);
		}
		
		return ret;
	}
	
	//set no video pre Push,dose not push video data
	public int setNoVideoPrePush(boolean isNoVideoPrePush)
	{
		int ret = 0;
		ret = native_setNoVideoPrePush(isNoVideoPrePush);
		if(ret != 0)
		{
			Log.e(TAG, "setNoVideoPrePush ERROR ret = " + ret);
		}
		
		return ret;
	}
	
	//设置音频是否处于静音状态
	public int setPushMuted(boolean isMuted)
	{
		int ret = 0;
		ret = native_setMuted(isMuted);
		if(ret != 0)
		{
			Log.e(TAG, "setPushMuted ERROR ret = " + ret);
		}
		
		return ret;
	}
	
	public long getTransmitSize()
	{
		return AndroidUtils.getTotalBytes();
	}
	
	public boolean isPushMuted()
	{
		// The muted state lives in native code and is set by setPushMuted; pushAudioData checks it
		// for every frame.
		return native_isMuted();
	}
	
	//设置码流翻转
	public void setVideoFlip(int videoFlip)
	{
		// Any other value is ignored and the native flip stays unchanged.
		if(videoFlip == PushParam.PUSH_VIDEO_FLIP_HORIZONTAL ||
				videoFlip == PushParam.PUSH_VIDEO_FLIP_VERTICAL ||
				videoFlip == PushParam.PUSH_VIDEO_FLIP_NONE)
			native_setVideoFlip(videoFlip);
	}
	
	//设置码流翻转
	public void setVideoFlipMult(int[] videoFlips)
	{
		// Null or empty arrays are ignored.
		if(null != videoFlips && videoFlips.length != 0)
			native_setVideoFlipMult(videoFlips);
	}
	
	public int setVideoRect(MRect rect)
	{
		return native_setVideoRect(rect);
	}
	//设置视频码流旋转
	public int setVideoRotate(int videoRotate)
	{
		return native_setVideoRotate(videoRotate);
	}
	
	//设置码流大小
	public int setPreviewSize(int previewWidth, int previewHeight)
	{
		// blackBuf is reallocated so that background frames match the new preview size.
		if(pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
		{
			blackBuf = new byte[previewWidth * previewHeight * 3 / 2];
		}
		
		return native_setPreviewSize(previewWidth, previewHeight);
	}
	
	//设置是否程序在后台运行
	public int setRunBackGround(boolean isBackGround)
	{
		int ret = 0;
		Log.i(TAG, "enter setRunBackGround, isBackGround = " + isBackGround);
		System.out.println("enter setRunBackGround, isBackGround = " + isBackGround);
		// Acts only while pushing and only on a real change, so repeated calls do not start a
		// second BlackFrameLoop.
		if(pushStatus == PushParam.KKPUSH_STATUS_START && runBackGround != isBackGround)
		{
			runBackGround = isBackGround;
			
			//在后台需要设置黑屏
			if(runBackGround && pushParam.getEncodeType() == PushParam.PUSH_DATA_HARD_ENCODE)
			{
				// The loop runs until runBackGround turns false through setRunBackGround(false) or
				// stopPush.
				BlackFrameLoop runBgVideo = new BlackFrameLoop();
				new Thread(runBgVideo).start(); 
			}
			if(textureEncoder != null)
			{
				textureEncoder.setRunBackGround(runBackGround);
			}
			ret = native_setRunBackGround(isBackGround);
		}
		
		return ret;
	}
	
	public void setEffect(int effectType, EffectParam effectParam){
		// The native effect is set first; TextureEncoder, created only in smooth mode, also gets
		// it along with the configured video size.
		native_setPushEffect(effectType);
		
		if(textureEncoder != null && pushParam != null)
		{
			textureEncoder.setEffect(effectType, pushParam.getVideoWidth(), pushParam.getVideoHeight(), effectParam);
		}
	}
	
	
	public int setPreviewSizeFormat(int previewWidth, int previewHeight, int sourceFormat)
	{
		return native_setPreviewSizeFormat(previewWidth, previewHeight, sourceFormat);
	}
	
	/**
	 * 硬编码初始化
	 */
	private void hardEncodeInit(PushParam pushParam)
	{
		// Every failure path below downgrades pushParam to soft encoding rather than failing
		// createEngine.
		Log.i(TAG ,"hardEncodeInit");
		System.out.println("hardEncodeInit");
		//判断是否可以启用硬编码
		if (Build.VERSION.SDK_INT < 19) 
    	{ 
    		Log.i(TAG,"Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
    		System.out.println("Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
    		pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
    		return;
		}
		else
		{
			try
			{
				// The class lookup probes for MediaCodec at run time, and a missing class means
				// soft encoding.
				Class.forName("android.media.MediaCodec");
				Log.i(TAG,"Phone supports the MediaCoded API");
			}   
			catch (ClassNotFoundException e)
			{
				Log.i(TAG,"Phone does not support the MediaCodec API");
				pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
				return;
			}
		}
		
		//保证视频宽高能被32和16整除
		MRect videoMRect = pushParam.getVideoRect();
		int videoWidth;
		int videoHeight;
		// With a crop rect, its right and bottom edges move outward so its width is a multiple of
		// 32 and its height a multiple of 16. A width of 360 becomes 384 (360 % 32 = 8, plus 24)
		// and a height of 1080 becomes 1088; pushParam's size is written only when rounding
		// happens.
		if(videoMRect != null)
		{
			videoWidth = videoMRect.right - videoMRect.left;
			if(videoWidth % 32 != 0)
			{
				videoMRect.right += 32 - videoWidth % 32;
				videoWidth += 32 - videoWidth % 32;
				pushParam.setVideoWidth(videoWidth);
			}
			
			videoHeight = videoMRect.bottom - videoMRect.top;
			if(videoHeight % 16 != 0)
			{
				int heightRemainder = videoHeight % 16;
				videoHeight += 16 - heightRemainder;
				videoMRect.bottom += 16 - heightRemainder;
				pushParam.setVideoHeight(videoHeight);
			}
		}
		else
		{
			// Without a rect, the configured video size itself is rounded up the same way.
			videoWidth = pushParam.getVideoWidth();
			if(videoWidth % 32 != 0)
			{
				videoWidth += 32 - videoWidth % 32;
				pushParam.setVideoWidth(videoWidth);
			}
			
			videoHeight = pushParam.getVideoHeight();
			if(videoHeight % 16 != 0)
			{
				videoHeight += 16 - videoHeight % 16;
				pushParam.setVideoHeight(videoHeight);
			}
		}
		
		if(pushParam.getPushMode() != PushParam.PUSH_CAMERA_MODE_SMOOTH)
		{
			//不是流畅模式下启动H264硬编码线程
			try
			{
				// If creating the encoder throws, encoding falls back to software.
				encodeVideo = new HardVideoEncoder(this, pushParam);
			}
			catch(Exception e)
			{
				pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
				return;
			}
	
			//添加硬编码需要的videoBufsize
			videoBufSize = videoWidth * videoHeight * 3 / 2;
			int dstVideoFormat = encodeVideo.getColorFormatType();
			//编码器支持的颜色格式作为输入格式，不支持则改用软编码
			if(dstVideoFormat != 0)
			{
				pushParam.setDstVideoFormat(dstVideoFormat);
			}
			else
			{
				Log.e(TAG ,"hard encode video color is not support, using soft encode !");
				pushParam.setEncodeType(PushParam.PUSH_DATA_SOFT_ENCODE);
			}
		}
	}
	
	/**
	 * 黑屏frame
	 */
	public final class BlackFrameLoop implements Runnable 
	{
		/**
		 * Reads the outer engine's fields on every pass, so stopPush or setRunBackGround(false)
		 * ends the loop.
		 */
		private PushEngine engine = PushEngine.this;
		/**
		 * Milliseconds slept between frames, about 16 frames per second (1000/60); it is also
		 * passed to drawFrame.
		 */
		private int frameInterval = 60;
		/**
		 * Frame counter passed to drawFrame, starting at 1 and rising by one per frame.
		 */
		private int index = 0;
		
		public BlackFrameLoop() 
		{
			this.index = 1;
		}
		
		@Override
		public final void run() 
		{
			while(engine.runBackGround)
			{
				// Smooth mode renders through TextureEncoder; otherwise the shared blackBuf goes
				// onto videoQueue for HardVideoEncoder.
				if(engine.pushParam.getPushMode() == PushParam.PUSH_CAMERA_MODE_SMOOTH && engine.textureEncoder != null)
				{
					engine.textureEncoder.drawFrame(index++, frameInterval);
				}
				else
				{
					// The size is blackBuf's own, which createEngine and setPreviewSize keep in step
					// with the preview dimensions.
					byte[] black = engine.blackBuf;
					// The timestamp is wall-clock milliseconds minus startPushTime.
					engine.videoData = new VideoFrame(black, black.length, 0, 0, System.currentTimeMillis() - engine.startPushTime);                    	               
					engine.videoQueue.offer(engine.videoData);
				}
				
				try {
					Thread.sleep(frameInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
