/*
 * Base for a stream-push engine that holds the encoders, frame queues, push parameters and message
 * listener shared by subclasses, and declares the native calls that create, start, feed and stop a
 * push session. Subclasses supply audio pushing, while H264 and AAC data go straight to the native
 * push methods. Messages pass through messageProcess, which may retune an encoder's bitrate before
 * handing each message to the listener.
 */
package com.galmeto.engine.push;

import java.util.concurrent.ArrayBlockingQueue;

public abstract class BaseEngine
{
	protected int engineHandle = 0;		//视频句柄
	protected SurfaceVideoEncoder encodeRecord = null;	//屏幕录像录制编码
	protected HardVideoEncoder encodeVideo = null;		//视频编码
	protected AudioEncoder encodeAudio = null;	//音频编码
	protected TextureEncoder textureEncoder = null;
	//视频数据
	protected VideoFrame videoData = null;
	protected VideoFrame audioData = null;
	protected OnPushMessageListener mOnMessageListener = null;
	protected int videoBufSize = 0;
	/**
	 * Each queue is bounded to 20 frames; with ArrayBlockingQueue, put blocks and offer fails once
	 * a queue is full, so consumers must keep draining them.
	 */
	protected ArrayBlockingQueue<VideoFrame> videoQueue = new ArrayBlockingQueue<VideoFrame>(20);
	protected ArrayBlockingQueue<VideoFrame> audioQueue = new ArrayBlockingQueue<VideoFrame>(20);
	protected long startPushTime = 0;
	protected int pushStatus = 0;
	protected PushParam pushParam = null;	//视频推流参数

	/**
	 * 视频推流消息接口
	 */
	public interface OnPushMessageListener
	{
	    void onPushMessage(int messageID, Object param1, Object param2);
	}
	
	/**
	 * 设置视频消息回调
	 * 
	 * @param l
	 */
	public final void setOnMessageListener(OnPushMessageListener l)
	{
		mOnMessageListener = l;
	}

	/**
	 * Does nothing unless a listener is set, so without one even bitrate messages leave the
	 * encoders unchanged.
	 */
	protected void messageProcess(int messageID, Object param1, Object param2)
	{
		if (mOnMessageListener != null)
		{
			switch (messageID)
			{
				// Only this ID gets extra handling; param1 must be an Integer here or the cast
				// throws.
				case 268435465:	//动态码率
				{
					// Only encode type 2 is retuned; for other types the message is passed on
					// untouched.
					if (pushParam != null && pushParam.getEncodeType() == 2)	//硬编支持动态改码率
					{
						// Encoder choice: the screen-recording encoder wins if present; otherwise
						// a push mode other than 2 uses encodeVideo, and mode 2 uses the texture
						// encoder. For example, with encodeRecord null, pushMode 2 and
						// textureEncoder set, the texture encoder gets the new bitrate.
						if (encodeRecord != null)
							encodeRecord.setBitrate(((Integer) param1).intValue());
						else if (pushParam.getPushMode() != 2)
						{
							if (encodeVideo != null)
								encodeVideo.setBitrate(((Integer) param1).intValue());
						}
						else if (textureEncoder != null)
                        {
                            textureEncoder.setBitrate(((Integer)param1));
                        }
					}
					break;
				}
			}
			// Runs for every message ID, after any bitrate change.
			mOnMessageListener.onPushMessage(messageID, param1, param2);
		}
	}
	
	//获取视频数据队列
	protected ArrayBlockingQueue<VideoFrame> getVideoQueue()
	{
		return videoQueue;
	}
	//获取音频数据队列
	protected ArrayBlockingQueue<VideoFrame> getAudioQueue()
	{
		return audioQueue;
	}

	protected native int native_convertColorFormat(int format, byte[] src, byte[] des);
	protected native int native_create(PushParam pushParam);
	protected native int native_destory();
	protected native int native_startPush(String url);
	protected native int native_stopPush();
	protected native int native_pushVideoData(byte[] videoData, int size, long time);
	protected native int native_pushAudioData(byte[] audioData, int size, long time);
	
	protected native int native_setPushEffect(int effect);
	
	//设置视频参数
	protected native int native_setPreviewSize(int width, int height);		//设置预览尺寸大小
	protected native int native_setPreviewSizeFormat(int width, int height, int format);	//设置预览尺寸大小和格式
	protected native int native_setVideoRotate(int rotate);		//设置视频旋转角度
	protected native int native_setVideoFlip(int flip);			//设置视频翻转
	protected native int native_setVideoFlipMult(int[] flip);			//设置视频翻转
	protected native int native_setVideoRect(MRect rect); 	//设置预览画面的划取区域               

	protected native boolean native_isMuted();
	protected native int native_setMuted(boolean muted);				//设置麦克风采集禁音
	protected native int native_setRunBackGround(boolean backGround);	//设置前后台运行
	protected native int native_setChangeBitRate(boolean change);		//动态码率变化
    protected native int native_setNoVideoPrePush(boolean change);      //无视频流预推流

	public static native String native_getImage(int id);
	/**
	 * Subclasses define how raw audio, read from buffer at offset with timestamp ts, is pushed.
	 */
	public abstract int pushAudioData(byte[] buffer, int offset, long ts);
	//发送H264视频数据
	public int sendH264Data(byte[] videoBuf, int nFrameFlg, long ts)
	{
		return native_pushVideoData(videoBuf, nFrameFlg, ts);
	}
	//发送aac音频数据
	protected int sendAACData(byte[] audioBuf, int size, long ts)
	{
		return native_pushAudioData(audioBuf, size, ts);
	}
	//得到推流状态
	public int getPushStatus()
	{
		return pushStatus;
	}
	//得到推流参数
	public PushParam getPushParam()
	{
		return pushParam;
	}
	
	//推流开始时间
	public long getStartPushTime()
	{
		return startPushTime;
	}
	/**
	 * Stored as given; nothing in this class sets it when pushing starts.
	 */
	public void setStartPushTime(long startPushTime)
	{
		this.startPushTime = startPushTime;
	}

	//纹理模式
	public TextureEncoder getTextureEncoder() {
		return textureEncoder;
	}
}
