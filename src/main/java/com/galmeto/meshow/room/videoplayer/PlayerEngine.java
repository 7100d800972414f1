/*
 * Wraps one shared LibVLC instance to play one URL at a time, either audio only or onto a video
 * surface. The one-argument startPlay uses the player directly, so createEngine must run first;
 * the two-argument form creates it on demand. startPlay stores the caller's VCEParameters,
 * registers its Handler for player events and takes the surface size from its rectangle.
 * setSurfaceSize is the IVideoPlayer callback passed to attachSurface; it uses that width to
 * compute display dimensions and posts them to the same Handler. stopPlay undoes the handler
 * registration and the surface attachment, and destroyEngine also releases the LibVLC instance.
 */
package com.galmeto.meshow.room.videoplayer;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Media;
import org.videolan.vlc.util.VLCInstance;

public class PlayerEngine implements IVideoPlayer{

	public static final int HANDLER_SURFACE_SIZE = 3;
	public static final int PLAYMODE_AUDIO = 1;
	public static final int PLAYMODE_VIDEO = 2;
	
	private LibVLC mMediaPlayer;
	
	private static PlayerEngine sInstance;
	/**
	 * Lets repeated createEngine calls reuse the instance; stays false after a LibVlcException, so
	 * a later two-argument startPlay tries again.
	 */
	private boolean isCreated = false;
	private VCEParameters parameters;
	private final String TAG = "DEMO.PlayerEngine";

	/**
	 * Taken from the client rectangle on each startPlay; setSurfaceSize scales against the width
	 * only.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	
	public void createEngine(Context context) {
		Log.v(TAG, "createEngine");
		try {
			if (!isCreated) {
				mMediaPlayer = VLCInstance.getLibVlcInstance(context);
				
				mMediaPlayer.eventVideoPlayerActivityCreated(true);
				mMediaPlayer.setDeblocking(1);
				
				isCreated = true;
				Log.i(TAG, "Create PlayerEngine is success!!");
			}
		} catch (LibVlcException e) {
			e.printStackTrace();
			Log.e(TAG, "Create PlayerEngine is Error!!");
		}
	}
   
	public static native String EncodeUserNameAndPassword(String username);
	public static native String EncodeMD5(String sCaptcha, String username);
	
	/**
	 * Creates on first call the one engine shared by every caller; the class lock keeps two
	 * threads from creating two instances.
	 */
	public static PlayerEngine getInstance(){
			synchronized (PlayerEngine.class) {
				if( sInstance == null ){
					sInstance = new PlayerEngine();
				}
			}
			return sInstance;
		}
	
	/**
	 * Handle-based calls that do nothing and return 0 or nothing; VideoPlayer still calls several
	 * of them.
	 */
	@Deprecated
	public int SetViewPort(int vcenginehandle, ViewPort params){
		return 0;
	}
	
	@Deprecated
	public int AudioDisable(int vcenginehandle, boolean bdisable){
		return 0;
	}
	
	@Deprecated
	public int VideoDisable(int vcenginehandle, boolean bdisable){
		return 0;
	}
	
	@Deprecated
	public int PlayControl(int vcenginehandle,long ctrlcode,long param){
		return 0;
	}
	@Deprecated
	public void videoDisableEx(int vcenginehandle, boolean bdisable){}
	@Deprecated
	public void resetDisplayEx(int vcenginehandle,VCEParameters parameter){}
	@Deprecated
	public void stopThread(){}
	
	@Override
	public void setSurfaceSize(int width, int height, int visible_width, 
			int visible_height, int sar_num, int sar_den) {
		Log.d(TAG, "setSurfaceSize start ...");
		SizeData data = new SizeData();
		data.videoHeight = height;
		data.videoWidth = width;
		// Scales by surfaceWidth over the visible width, then keeps the video aspect ratio for the
		// height. For a fully visible 1280x720 video on a 1080-wide surface: visibleWidth =
		// ceil(1080 * 1280/1280) = 1080, visibleHeight = ceil(1080 * 720/1280) = ceil(607.5) =
		// 608. visible_height and the sample aspect ratio are only logged.
		data.visibleWidth = (int) Math.ceil(surfaceWidth * ((double)width / visible_width));
		data.visibleHeight = (int) Math.ceil(data.visibleWidth * ((double)height/width));
		Log.v(TAG, "surface: "+surfaceWidth+" , "+ surfaceHeight);
		Log.v(TAG, "visible: "+visible_width+" , "+ visible_height);
		Log.v(TAG, "video: "+width+" , "+ height);
		Message msg = new Message();
		msg.what = HANDLER_SURFACE_SIZE;
		msg.obj = data;
		
		Log.d(TAG, "setSurfaceSize.sendMessage: videoHeight = " + data.videoHeight + "  videoWidth = " + data.videoWidth 
				+ "  data.visibleHeight =" + data.visibleHeight + "  data.visibleWidth = "+ data.visibleWidth);
		// Drops any size update still queued, so only the latest dimensions get applied.
		parameters.mHandler.removeMessages(HANDLER_SURFACE_SIZE);
		parameters.mHandler.sendMessage(msg);
		
	}

	public void destroyEngine() {
		Log.v(TAG, "destroyEngine");
		// stopPlay clears parameters, so this runs only while a start has not yet been stopped.
		if (parameters != null) {
			stopPlay();
		}
		if (mMediaPlayer != null && isCreated) {
			Log.v(TAG, "destroyEngine 2");
			// After this, createEngine must run again before the next play.
			mMediaPlayer.destroy();
			isCreated = false;
			mMediaPlayer = null;
		}
	}

	public void startPlay(VCEParameters param) {
		Log.v(TAG, "startPlay...");
		
		EventHandler em = EventHandler.getInstance();
		em.addHandler(param.mHandler);
		
		if ( param != null ) {
			parameters = param;
		}
		// A rectangle from 0,0 to 1080,608 gives surfaceWidth 1080 and surfaceHeight 608.
		surfaceWidth = parameters.ClientRect.right - parameters.ClientRect.left;
		surfaceHeight = parameters.ClientRect.bottom - parameters.ClientRect.top;
		Log.d(TAG, "startPlay, surfaceWidth: "+ surfaceWidth + ", surfaceHeight: "+surfaceHeight);
		boolean noVideo = parameters.playMode == PLAYMODE_AUDIO;
		// Emptying the list first makes the new media its only entry, so the index below is 0.
		if (mMediaPlayer.getMediaList() != null) {
			mMediaPlayer.getMediaList().clear();
		}
		
		Media media = new Media(mMediaPlayer, parameters.Url);
		mMediaPlayer.getMediaList().add(media,noVideo);
		int savedIndexPosition = mMediaPlayer.getMediaList().size() - 1;
		mMediaPlayer.playIndex(savedIndexPosition);
		// Audio mode never attaches a surface, which is why stopPlay detaches only in video mode.
		if ( !noVideo ) {
			mMediaPlayer.attachSurface(parameters.hDevice, this);
		}
		Log.i(TAG, "Start PlayerEngine is success!!");
	}
	
	public void startPlay( VCEParameters param, Context context ){
		Log.v(TAG, "startPlay...");
		if (!isCreated || mMediaPlayer == null) {
			createEngine(context);
		}
		startPlay( param );
	}

	public void stopPlay() {
		Log.v(TAG, "stopPlay");
		if (mMediaPlayer != null) {
			Log.v(TAG, "stopPlay,stop");
			// Stops playback but keeps the LibVLC instance for a later startPlay.
			mMediaPlayer.stop();
			if (parameters != null && parameters.playMode == PLAYMODE_VIDEO) {
				Log.v(TAG, "stopPlay,detachSurface");
				mMediaPlayer.detachSurface();
			}
			if (parameters != null) {
				// Unregisters the handler added in startPlay, so events stop reaching that player.
				EventHandler.getInstance().removeHandler(parameters.mHandler);
			}
			// Clearing this makes a later destroyEngine skip a second stop.
			parameters = null;
			Log.i(TAG, "Stop PlayerEngine is success!!");
		}
	}
	
	/**
	 * Payload of the HANDLER_SURFACE_SIZE message: the video buffer size plus the display size
	 * computed from it.
	 */
	public class SizeData{
		
		public int videoWidth;
		
		public int videoHeight;
		
		public int visibleWidth;
		
		public int visibleHeight;
	}
}
