/*
 * Holds the push configuration that PushEngine validates and changes, along with integer constants
 * for status, audio, video format, profile, rotation, flip, encode type and mode. Most setters
 * store values as given; setVideoFormat and setAudioChannel map Android ImageFormat and
 * AudioFormat codes to this class's own constants. checkSupportType decides which channel, sample
 * rate and input format values createEngine accepts. createEngine and hardEncodeInit write
 * dstVideoFormat, encodeType, the aligned width and height, and the rect back into this object, so
 * creating an engine changes the caller's instance.
 */
package com.galmeto.engine.push;

import android.graphics.ImageFormat;
import android.media.AudioFormat;

public class PushParam
{
	/**
	 * Values of PushEngine's pushStatus: NONE after create or destroy, START after a successful
	 * startPush, and STOP after stopPush.
	 */
	public static final int KKPUSH_STATUS_NONE = 0;
	public static final int KKPUSH_STATUS_START = 1;
	public static final int KKPUSH_STATUS_STOP = 2;
	public static final int KKPUSH_STATUS_ERROR = 3;
	
	//音频通道与采样率
	public static final int PUSH_AUDIO_CHANNEL_MONO = 1;
	public static final int PUSH_AUDIO_CHANNEL_STEREO = 2;
	/**
	 * Sample rates in Hz; checkSupportType accepts exactly these ten.
	 */
	public static final int PUSH_AUDIO_SAMPLERATE_8000 = 8000;
	public static final int PUSH_AUDIO_SAMPLERATE_11025 = 11025;
	public static final int PUSH_AUDIO_SAMPLERATE_12000 = 12000;
	public static final int PUSH_AUDIO_SAMPLERATE_16000 = 16000;
	public static final int PUSH_AUDIO_SAMPLERATE_22050 = 22050;
	public static final int PUSH_AUDIO_SAMPLERATE_24000 = 24000;
	public static final int PUSH_AUDIO_SAMPLERATE_32000 = 32000;
	public static final int PUSH_AUDIO_SAMPLERATE_36000 = 36000;
	public static final int PUSH_AUDIO_SAMPLERATE_44100 = 44100;
	public static final int PUSH_AUDIO_SAMPLERATE_48000 = 48000;
	
	//视频格式
	public static final int PUSH_VIDEO_FORMAT_NV12 = 1879048195;
	/**
	 * NV21, RGB32 and BGR32 are accepted as input formats, and I420 is the encoder input that
	 * createEngine sets first; NV12 is not accepted as input.
	 */
	public static final int PUSH_VIDEO_FORMAT_NV21 = 1879048194;
	public static final int PUSH_VIDEO_FORMAT_BGR32 = 385881975;
	public static final int PUSH_VIDEO_FORMAT_RGB32 = 385877879;
	public static final int PUSH_VIDEO_FORMAT_I420 = 1342179345;
	
	//H264类型
	public static final int PUSH_BASELINE_PROFILE = 1;
	/**
	 * Profile values are stored by setProfile without any check.
	 */
	public static final int PUSH_HIGH_PROFILE = 2;
	public static final int PUSH_MAIN_PROFILE = 3;
	
	//日志标识
	public static final int PUSH_LOGFLAG_INFO = 0;
	public static final int PUSH_LOGFLAG_ERROR = 1;
	public static final int PUSH_LOGFLAG_DEBUG = 2;
	
	//支持参数类型
	public static final int SUPPORT_AUDIO_CHANNEL = 1;
	/**
	 * Selectors for the second argument of checkSupportType.
	 */
	public static final int SUPPORT_AUDIO_SAMPLERATE = 2;
	public static final int SUPPORT_VIDEO_FORMAT = 3;
	
	//视频码流旋转角度
	public static final int PUSH_VIDEO_ROTATE_90 = 1; 
	public static final int PUSH_VIDEO_ROTATE_180 = 2;
	public static final int PUSH_VIDEO_ROTATE_270 = 3;
	
	//视频码流翻转
	public static final int PUSH_VIDEO_FLIP_NONE = 0;
	/**
	 * Flip codes are 0, 2 and 4, and PushEngine.setVideoFlip forwards only these.
	 */
	public static final int PUSH_VIDEO_FLIP_HORIZONTAL = 2;
	public static final int PUSH_VIDEO_FLIP_VERTICAL = 4;
	
	//编码方式
	public static final int PUSH_DATA_SOFT_ENCODE = 1;
	/**
	 * createEngine may turn HARD into SOFT when hardware encoding is unavailable.
	 */
	public static final int PUSH_DATA_HARD_ENCODE = 2;
	
	//正常模式
	public static final int PUSH_CAMERA_MODE_NORMAL = 1;
	//流畅模式	
	public static final int PUSH_CAMERA_MODE_SMOOTH = 2;
	
	private String rtmpURL;
	private int videoWidth;
	private int videoHeight;
	private int videoFormat;
	private int videoFrameRate;
	private int videoBitRate;
	private int audioChannel;
	private int audioSampleRate;
	private int audioBitRate;
	private int previewWidth;
	private int previewHeight;
	/**
	 * Encoder input format: createEngine sets it to I420, and it is replaced by the hardware
	 * encoder's color format when that format is nonzero.
	 */
	private int dstVideoFormat;
	private int profile;
	private int videoRotate;
	private int videoFlip;
	private int logFlag;
	/**
	 * SOFT or HARD; smooth push mode forces HARD.
	 */
	private int encodeType;
	private int crf;
	private boolean noVideo = false;
	private boolean dynamicRate = false;
	/**
	 * Optional crop rect; when present, hardEncodeInit enlarges its right and bottom edges in
	 * place to align its size.
	 */
	private MRect videoRect;
	private int pushMode;
	public int getVideoWidth()
	{
		return videoWidth;
	}
	public void setVideoWidth(int videoWidth)
	{
		this.videoWidth = videoWidth;
	}
	public int getVideoHeight()
	{
		return videoHeight;
	}
	public void setVideoHeight(int videoHeight)
	{
		this.videoHeight = videoHeight;
	}
	public int getEncodeType()
	{
		return encodeType;
	}
	public void setEncodeType(int encodeType)
	{
		this.encodeType = encodeType;
	}
	public String getRtmpURL()
	{
		return rtmpURL;
	}
	public void setRtmpURL(String rtmpURL)
	{
		this.rtmpURL = rtmpURL;
	}
	public int getVideoFormat()
	{
		return videoFormat;
	}
	public void setVideoFormat(int videoFormat)
	{
		// Android's ImageFormat.NV21 is translated to the push constant; any other value is stored
		// as given and must already be RGB32 or BGR32 to pass checkSupportType.
		if(videoFormat == ImageFormat.NV21)
		{
			this.videoFormat = PUSH_VIDEO_FORMAT_NV21;
		}
		else
		{
			this.videoFormat = videoFormat;
		}
	}
	public int getAudioBitRate()
	{
		return audioBitRate;
	}
	public void setAudioBitRate(int audioBitRate)
	{
		this.audioBitRate = audioBitRate;
	}
	public int getAudioSampleRate()
	{
		return audioSampleRate;
	}
	public void setAudioSampleRate(int audioSampleRate)
	{
		this.audioSampleRate = audioSampleRate;
	}
	public int getAudioChannel()
	{
		return audioChannel;
	}
	//设置音频通道
	public void setAudioChannel(int audioChannel)
	{
		// Only AudioFormat input channel masks are recognized; anything else, including a raw
		// count such as 2, stores 0, which checkSupportType rejects, so createEngine fails.
		if(audioChannel == AudioFormat.CHANNEL_IN_MONO)
		{
			this.audioChannel = PUSH_AUDIO_CHANNEL_MONO;
		}
		else if(audioChannel == AudioFormat.CHANNEL_IN_STEREO)
		{
			this.audioChannel = PUSH_AUDIO_CHANNEL_STEREO;
		}
		else
		{
			this.audioChannel = 0;
		}
	}
	public int getVideoBitRate()
	{
		return videoBitRate;
	}
	public void setVideoBitRate(int videoBitRate)
	{
		this.videoBitRate = videoBitRate;
	}
	public int getVideoFrameRate()
	{
		return videoFrameRate;
	}
	public void setVideoFrameRate(int videoFrameRate)
	{
		this.videoFrameRate = videoFrameRate;
	}
	public int getProfile()
	{
		return profile;
	}
	public void setProfile(int profile)
	{
		this.profile = profile;
	}
	public int getPreviewWidth()
	{
		return previewWidth;
	}
	public void setPreviewWidth(int previewWidth)
	{
		this.previewWidth = previewWidth;
	}
	public int getPreviewHeight()
	{
		return previewHeight;
	}
	public void setPreviewHeight(int previewHeight)
	{
		this.previewHeight = previewHeight;
	}
	public int getVideoRotate()
	{
		return videoRotate;
	}
	public void setVideoRotate(int videoRotate)
	{
		this.videoRotate = videoRotate;
	}
	public MRect getVideoRect()
	{
		return videoRect;
	}
	public void setVideoRect(MRect videoRect)
	{
		this.videoRect = videoRect;
	}
	public int getLogFlag()
	{
		return logFlag;
	}
	public void setLogFlag(int logFlag)
	{
		this.logFlag = logFlag;
	}
	public int getVideoFlip()
	{
		return videoFlip;
	}
	public void setVideoFlip(int videoFlip)
	{
		this.videoFlip = videoFlip;
	}
	public boolean isNoVideo()
	{
		return noVideo;
	}
	public void setNoVideo(boolean noVideo)
	{
		this.noVideo = noVideo;
	}
	/**
	 * Protected, so it is readable only within this package or by subclasses.
	 */
	protected int getDstVideoFormat()
	{
		return dstVideoFormat;
	}
	public void setDstVideoFormat(int dstVideoFormat)
	{
		this.dstVideoFormat = dstVideoFormat;
	}
	public int getCrf()
	{
		return crf;
	}
	public void setCrf(int crf)
	{
		this.crf = crf;
	}
	public boolean isDynamicRate()
	{
		return dynamicRate;
	}
	public void setDynamicRate(boolean dynamicRate)
	{
		this.dynamicRate = dynamicRate;
	}
	
	//检查参数是否支持
	public static boolean checkSupportType(int values, int supportType)
	{
		// An unknown supportType matches no case and returns false.
		boolean nSupported = false;
		switch(supportType)
		{
			case SUPPORT_AUDIO_CHANNEL:
				if(values == PUSH_AUDIO_CHANNEL_MONO 
					|| values == PUSH_AUDIO_CHANNEL_STEREO)
				{
					nSupported = true;
				}
				break;
			case SUPPORT_AUDIO_SAMPLERATE:
				if(values == PUSH_AUDIO_SAMPLERATE_8000 
						|| values == PUSH_AUDIO_SAMPLERATE_11025
						|| values == PUSH_AUDIO_SAMPLERATE_12000
						|| values == PUSH_AUDIO_SAMPLERATE_16000
						|| values == PUSH_AUDIO_SAMPLERATE_22050 
						|| values == PUSH_AUDIO_SAMPLERATE_24000
						|| values == PUSH_AUDIO_SAMPLERATE_32000
						|| values == PUSH_AUDIO_SAMPLERATE_36000
						|| values == PUSH_AUDIO_SAMPLERATE_44100
						|| values == PUSH_AUDIO_SAMPLERATE_48000)
				{
					nSupported = true;
				}
				break;
			case SUPPORT_VIDEO_FORMAT:
				if(values == PUSH_VIDEO_FORMAT_NV21 
						|| values == PUSH_VIDEO_FORMAT_RGB32
						|| values == PUSH_VIDEO_FORMAT_BGR32)
				{
					nSupported = true;
				}
				break;
		}
		
		return nSupported;
	}
	
	public int getPushMode()
	{
		return pushMode;
	}
	
	/**
	 * 设置推流模式
	 * @param pushMode : 正常模式：PUSH_CAMERA_MODE_NORMAL
	 * 				      流畅模式：PUSH_CAMERA_MODE_SMOOTH
	 */
	public void setPushMode(int pushMode)
	{
		// Stored without a check; PushEngine compares only against SMOOTH, so any other value
		// behaves as normal mode.
		this.pushMode = pushMode;
	}
}
