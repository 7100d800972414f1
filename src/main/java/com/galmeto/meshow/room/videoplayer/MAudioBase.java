/*
 * Abstract base for the audio devices in this package. It defines bit-flag codes for channel
 * count, sample rate, sample size and format, plus status codes for subclasses to keep in
 * mCurrentStatus. It also provides helpers that turn a flag or a plain value into the rate and
 * encoding Android's audio classes expect. Subclasses implement the Init, Start, Pause, Stop and
 * Uninit lifecycle. GetConfig and SetConfig return 0 here unless overridden.
 */
package com.galmeto.meshow.room.videoplayer;

import android.media.AudioFormat;

/**
 * 音频基类
 * 
 */
public abstract class MAudioBase {
	/**
	 * channel
	 */
	public static final int MAUDIO_CHANNEL_MONO		= 1;
	public static final int MAUDIO_CHANNEL_STERO	= 2;
	/**
	 * samplerate
	 */
	public static final int MAUDIO_SAMPLERATE_8000	 = 1;
	public static final int MAUDIO_SAMPLERATE_11025	 = 2;
	public static final int MAUDIO_SAMPLERATE_12000	 = 4;
	public static final int MAUDIO_SAMPLERATE_16000	 = 8;
	public static final int MAUDIO_SAMPLERATE_22050	 = 16;
	public static final int MAUDIO_SAMPLERATE_24000	 = 32;
	public static final int MAUDIO_SAMPLERATE_32000	 = 64;
	public static final int MAUDIO_SAMPLERATE_36000	 = 128;
	public static final int MAUDIO_SAMPLERATE_44100	 = 256;
	public static final int MAUDIO_SAMPLERATE_48000	 = 512;
	/**
	 * bitpersample
	 */
	public static final int MAUDIO_BITPERSAMPLE_8	= 1;
	public static final int MAUDIO_BITPERSAMPLE_16	= 2;
	/**
	 * format
	 */
	public static final int MAUDIO_FORMAT_PCM	= 1;
	public static final int MAUDIO_FORMAT_AMR	= 2;
	public static final int MAUDIO_FORMAT_QCELP	= 4;
	/**
	 * MAudio Status
	 */
	protected static class MAudioStatus {
		public static final int MAOPENED	= 0;
		public static final int MAPLAYING	= 1;
		public static final int MARECORDING = 2;
		public static final int MAPAUSED	= 3;
		public static final int MASTOPPED	= 4;
		public static final int MACLOSED	= 5;
		public static final int MADIED		= 6;
	}
	
	/**
	 * query
	 */
	public static final int MAUDIO_QUERY_FORMAT			= 0;
	public static final int MAUDIO_QUERY_CHANNEL		= 1;
	public static final int MAUDIO_QUERY_SAMPLERATE		= 2;
	public static final int MAUDIO_QUERY_BITPERSAMPLE	= 3;
	
	/**
	 * Starts at 0, which equals MAOPENED.
	 */
	protected int mCurrentStatus = 0;
	
	/**
	 * 初始化
	 */
	public abstract int Init(int nFormat, int nChannel, int nBitsPerSample, int nSamplingRate, int nBufLen, long fnMAudioCallback, long nUserData);
	
	/**
	 * 反初始化
	 */
	public abstract int Uninit();
	
	/**
	 * 启动
	 */
	public abstract int Start();
	
	/**
	 * 暂停
	 */
	public abstract int Pause();
	
	/**
	 * 停止
	 */
	public abstract int Stop();
	
	/**
	 * 获取参数配置
	 */
	public int GetConfig(int nConfigType, int nValue, int nSize) {

		// The base version ignores its arguments and returns 0 for every config type; MAudioIn
		// overrides it for one type.
		return 0;
	}
	
	/**
	 * 设置参数配置
	 */
	public int SetConfig(int nConfigType, int nValue, int nSize) {

		return 0;
	}
	
	
    // accepts either an MAUDIO_SAMPLERATE_* flag or a rate in Hz
    protected int convertSampleRate(int nMAudioSampleRate) {
        // Unmatched input falls back to 44100. MAUDIO_SAMPLERATE_44100 (256) and 44100 have no
        // case of their own and get 44100 through this default. For example, the flag 8 and the
        // value 16000 both yield 16000.
        int nSampleRate = 44100;
        switch (nMAudioSampleRate) {
            case MAUDIO_SAMPLERATE_8000:
            case 8000:
                nSampleRate = 8000;
                break;
            case MAUDIO_SAMPLERATE_11025:
            case 11025:
                nSampleRate = 11025;
                break;
            case MAUDIO_SAMPLERATE_12000:
            case 12000:
                nSampleRate = 12000;
                break;
            case MAUDIO_SAMPLERATE_16000:
            case 16000:
                nSampleRate = 16000;
                break;
            case MAUDIO_SAMPLERATE_22050:
            case 22050:
                nSampleRate = 22050;
                break;
            case MAUDIO_SAMPLERATE_24000:
            case 24000:
                nSampleRate = 24000;
                break;
            case MAUDIO_SAMPLERATE_32000:
            case 32000:
                nSampleRate = 32000;
                break;
            case MAUDIO_SAMPLERATE_36000:
            case 36000:
                nSampleRate = 36000;
                break;
            case MAUDIO_SAMPLERATE_48000:
            case 48000:
                nSampleRate = 48000;
                break;
            default:
                break;
        }
        
        return nSampleRate;
    }
    
    protected int convertBitPerSample(int nMAudioBitPerSample) {
        // Only 1 (MAUDIO_BITPERSAMPLE_8) and 8 select 8-bit PCM. Any other value, such as 2 or 16,
        // yields 16-bit PCM.
        int nBitPerSample  = AudioFormat.ENCODING_PCM_16BIT;
        switch (nMAudioBitPerSample) {
            case MAUDIO_BITPERSAMPLE_8:
            case 8:
                nBitPerSample  = AudioFormat.ENCODING_PCM_8BIT;
            	break;
            default:
            	break;
        }
        
        return nBitPerSample ;
    }

}
