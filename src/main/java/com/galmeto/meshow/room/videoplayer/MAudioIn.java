/*
 * Captures microphone audio with AudioRecord and delivers it to native code in fixed 8192-byte PCM
 * blocks. Init builds the recorder and the block buffer. Start begins recording and launches a
 * ProcessTask reader thread, and Stop sets mbExit, stops the recorder and joins that thread.
 * Uninit stops, then releases the recorder. The reader calls nativeAudioInCallback with the stored
 * callback and user values; when there is no callback but an EQ value has been set, it keeps a
 * running volume that GetConfig reports instead.
 */
package com.galmeto.meshow.room.videoplayer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

/**
 * Android Java版录音操作
 * 
 * 
 */
public final class MAudioIn extends MAudioBase {
	private final String TAG = "JAVAMAudioIn";
	private AudioRecord mAudioRecorder = null;
	/**
	 * mAudioCB and mUserData come from native code and are passed back unchanged. A zero mAudioCB
	 * means no callback is made.
	 */
	private long mAudioCB = 0;
	private long mUserData = 0;
	private byte[] mPCMBuffer = null;
	private int mBufSize = 0;
	/**
	 * Stop writes this flag on the caller's thread and the reader thread reads it, hence volatile.
	 */
	private volatile boolean mbExit = false;
	private Thread mTask = null;
	private int mAudioEQ = 0;
	private int mSpectrumVolume = 0;
	
	/**
	 * nKInputAacSize is the size of each delivered block. nKMallocTimes multiplies the platform
	 * minimum to size the recorder's internal buffer.
	 */
	private int nKInputAacSize = 8192;
	private int nKMallocTimes = 10;
	
	
	@Override
	public int Init(int nFormat, int nChannel, int nBitsPerSample,
			int nSamplingRate, int nBufLen, long fnMAudioCallback,
			long nUserData) {
		Log.d("AMAudioIn", "AudioIn Record SamplingRate == "+nSamplingRate);
		mAudioCB = fnMAudioCallback;
		mUserData = nUserData;
		int recChannels;
		int nAudioEnc;
		int nAudioSampleRate;
		nAudioSampleRate = convertSampleRate(nSamplingRate);
		// Only a count of 1 selects mono; any other value, including 0, selects stereo.
		if (nChannel == 1) {
			recChannels = AudioFormat.CHANNEL_IN_MONO; 
		}else{
			recChannels = AudioFormat.CHANNEL_IN_STEREO; 
		}
		nAudioEnc = convertBitPerSample(nBitsPerSample);
		
		
		final int nBufRawData = AudioRecord.getMinBufferSize(nAudioSampleRate, recChannels, nAudioEnc);
		Log.e("AMAudioIn","AMAudioIn getMinBufferSize == "+nBufRawData+", from .SO nBufLen == "+nBufLen);
		Log.e("AMAudioIn","AMAudioIn channel="+nChannel+"!!  nAudioEnc="+nAudioEnc+"!!  input buffer:"+nBufLen+", nMinBuffer Needed: " + nBufRawData);
			// The recorder's buffer is ten times the reported minimum, e.g. a minimum of 3584
			// bytes gives 35840.
			mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					nAudioSampleRate, recChannels,
					AudioFormat.ENCODING_PCM_16BIT, nKMallocTimes * nBufRawData);
			Log.e("AMAudioIn","AMAudioIn Actual:channel="+mAudioRecorder.getChannelConfiguration()+"!!  nAudioEnc="+mAudioRecorder.getSampleRate()+", nAudioEnc="+mAudioRecorder.getAudioFormat());
			Log.e("AMAudioIn","AMAudioIn AudioFormat.CHANNEL_IN_MONO=16!!  AudioFormat.CHANNEL_IN_STEREO=12");
		
		// The block size stays at 8192 bytes whatever nBufLen the caller passed.
		mBufSize = nKInputAacSize;
		mPCMBuffer = new byte[mBufSize];
		mCurrentStatus = MAudioStatus.MAOPENED;
		
		return 0;
	}

	@Override
	public int Uninit() {
		if (mAudioRecorder == null)
			return -1;
		
		// Stop joins the reader thread, so it has finished reading before the recorder is
		// released.
		Stop();
		mAudioRecorder.release();
		mAudioRecorder = null;
		mCurrentStatus = MAudioStatus.MACLOSED;
		mPCMBuffer = null;
		mTask = null;
		
		return 0;
	}

	@Override
	public int Start() {
		Log.e(TAG,"Start()");
		if (mAudioRecorder == null)
			return -1;
		
		try {
			mbExit = false;
			Log.e(TAG,"Start() 1");
			mAudioRecorder.startRecording();
			Log.e(TAG,"Start() 2");
			mCurrentStatus = MAudioStatus.MARECORDING;
			// A fresh thread is made on every Start because a Thread runs only once. Stop clears
			// the reference.
			mTask = new ProcessTask();
			mTask.start();
			Log.e(TAG,"Start() 3");
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return -1;
		}
		
		return 0;
	}

	@Override
	public int Pause() {
		
		// Pause fully stops recording; resuming means calling Start again, which begins a new
		// reader and a new block.
		return Stop();
	}

	@Override
	public int Stop() {
		Log.e("AMAudioIn","Stop 111");
		// If Start never succeeded or Stop already ran, this returns -1 without touching the
		// recorder.
		if (mAudioRecorder == null || mTask == null) {
			return -1;
		}
		Log.e("AMAudioIn","Stop 222");
		mbExit = true;
		try {
			// Only below KITKAT does Stop wait for the reader thread before stopping the recorder.
			// From KITKAT on it waits after the stop, which ends a read under way.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
			
				mTask.join();
			}	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.e("AMAudioIn","Stop 33");
		mCurrentStatus = MAudioStatus.MASTOPPED;
		mAudioRecorder.stop();
		try {
			// The reader is done with the recorder before Uninit can release it.
			mTask.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.e("AMAudioIn","Stop 44");
		mTask = null;
		
		return 0;
	}

	@Override
	public int GetConfig(int nConfigType, int nValue, int nSize) {
		int nRetValue = 0;
		// 10: spectrum volume
		if (nConfigType == 10) {
			nRetValue = mSpectrumVolume;
		}
		
		return nRetValue;
	}

	@Override
	public int SetConfig(int nConfigType, int nValue, int nSize) {
		// 9: audio EQ
		if (nConfigType == 9) {
			mAudioEQ = nValue;
		}
		
		return 0;
	}
	
	
	// JNI接口
	private native int nativeAudioInCallback(long mAudioCB, long userData,
			int nCurrentStatus, byte[] pPCMData, int nPCMLen);
	
	class ProcessTask extends Thread {

		public void run() {
			try {
				// The reader waits one second before its first read, and mbExit is checked only
				// after this wait.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			int nReadInBuffer = 0;
			int nRead = 0;
			while (!mbExit) {
				// Partial reads build up one block; for example, reads of 4096 and then 4096 bytes
				// fill the 8192-byte buffer before it is delivered.
				if (mBufSize - nReadInBuffer != 0) {
					nRead = mAudioRecorder.read(mPCMBuffer, nReadInBuffer, mBufSize - nReadInBuffer);
					
					// A zero or negative read result ends the thread. The recorder keeps running,
					// but no more blocks arrive until Stop and Start.
					if (nRead > 0) {
						nReadInBuffer += nRead;
					}else {
						Log.e("AMAudioIn","mAudioRecorder Not read Enough Date!!!");
						return;
					}
				}
				
					if (nReadInBuffer == mBufSize) {
						if (mAudioCB != 0) {
							// The same buffer is refilled from offset 0 once this call returns.
							nativeAudioInCallback(mAudioCB, mUserData, mCurrentStatus, mPCMBuffer, mBufSize);
						}else if(mAudioEQ != 0){
							Log.e("AMAudioIn","Never should come to here !!!!!!!!!!!!!");
							int nVolume = 0;
							int nLen = nReadInBuffer >> 1;
							short swMax = 0;
							// Visits every fourth 16-bit sample, rectifies it and keeps the peak.
							for (int i = 0; i < nLen; i+=4) {
								short swValue = (short)(mPCMBuffer[i*2] + (mPCMBuffer[i*2+1] << 8));
								if (swValue < 0) {
									swValue = (short)-swValue;
								}
								
								if (swMax < swValue) {
									swMax = swValue;
								}
							}
							
							// Scales the peak to 0–100 and averages it with the previous value.
							// For example, a peak of 16384 gives 50, and with a previous value of
							// 30 the new value is 40.
							swMax = (short)((swMax * 100) >> 15);
							nVolume = (mSpectrumVolume + swMax) >> 1;
							mSpectrumVolume = nVolume;
						}
						
						nReadInBuffer = 0;
					}else {
						Log.e("AMAudioIn","insufficient data wait next read");
					}
			}
		}
	}
 

	/**
	 * 根据nAudioType查找支持的类型
	 */
	public static int querySupportType(int nQueryType) {
		int nValue = 0;
		switch (nQueryType) {
		case MAUDIO_QUERY_FORMAT:
			nValue = MAUDIO_FORMAT_AMR;
			break;
		case MAUDIO_QUERY_CHANNEL:
			// The channel mask is 3 (mono and stereo), and the rate mask ORs all ten rate bits
			// into 1023. Unknown query types return 0.
			nValue = MAUDIO_CHANNEL_MONO | MAUDIO_CHANNEL_STERO;
			break;
		case MAUDIO_QUERY_SAMPLERATE:
			nValue = MAUDIO_SAMPLERATE_8000 | MAUDIO_SAMPLERATE_11025
					| MAUDIO_SAMPLERATE_12000 | MAUDIO_SAMPLERATE_16000
					| MAUDIO_SAMPLERATE_22050 | MAUDIO_SAMPLERATE_24000
					| MAUDIO_SAMPLERATE_32000 | MAUDIO_SAMPLERATE_36000
					| MAUDIO_SAMPLERATE_44100 | MAUDIO_SAMPLERATE_48000;
			break;
		case MAUDIO_QUERY_BITPERSAMPLE:
			nValue = MAUDIO_BITPERSAMPLE_16;
			break;

		default:
			break;
		}
		return nValue;
	}
	
}
