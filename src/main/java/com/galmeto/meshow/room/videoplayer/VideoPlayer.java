/*
 * Ties a SurfaceView's lifecycle to the shared PlayerEngine through a state machine held in
 * mState. setVideoSource can be reached from the caller, from surfaceChanged or from
 * startPlayIfStopped. It gets the engine and a KKTVEngineClassMgr object; connectVideo then builds
 * VCEParameters from the view's bounds and either starts playback or resumes a disabled video.
 * mVlcHandler receives the engine's player events and size messages and turns them into listener
 * callbacks and surface resizing. setVideoSource, stop, disableVideo and brokenStop synchronize on
 * mLock.
 */
package com.galmeto.meshow.room.videoplayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.renvonor.ui.widget.videoplayer.Util;

import org.videolan.libvlc.EventHandler;

/**
 * Drives PlayerEngine from a SurfaceView lifecycle. Playback starts only when the surface is
 * ready, activityReady is set and the state is not STATE_PLAY. current holds the most recently
 * constructed player.
 */
public class VideoPlayer {
	
	/**
	 * Overwritten by each constructor call.
	 */
	public static VideoPlayer current;
	
	private final String TAG = "DEMO.VideoPlayer";
	
	private PlayerEngine vce;
	
	/**
	 * Set from ObjectCreate; the PlayerEngine methods it is passed to here accept it without
	 * reading it.
	 */
	private int hdlVCE = 0;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	
	private KKTVEngineClassMgr cm;
	
	private boolean activityReady;
	private boolean surfaceReady;
	
	private static int UNINITED = -1;
	private static int INIT_FAILED = 1;
	private int binit = UNINITED;
	
	/**
	 * READY and STOP allow a full start, PLAY blocks restarting, and VIDEO_DISABLE makes
	 * connectVideo resume the display instead.
	 */
	private final int STATE_READY = 1;
	private final int STATE_PLAY = 3;
	private final int STATE_STOP = 4;
	private final int STATE_VIDEO_DISABLE = 5;
	private final int VIDEO_FAIL = 17;
	
	private final long CONTROLCODE_BASE = 0;
	private final long CONTROLCODE_MAXBUF = CONTROLCODE_BASE + 9;
	private final long CONTROLCODE_MINBUF = CONTROLCODE_BASE + 10;
	
	private int mState = STATE_READY;
	private Object mLock = new Object();
	
	private String mVideoUrl;
	private boolean bOnliveFlag = false;
	private boolean bIsNeon = false;
	private boolean bIsAudio = false;
	
	public boolean isAudio() {
		return bIsAudio;
	}

	private Context context;
	
	public void setOnliveFlag(boolean bOnliveFlag) {
		this.bOnliveFlag = bOnliveFlag;
	}

	public void disableVideo(){
		synchronized (mLock){
		Log.e(TAG,">>disableVideo");
		// Only a playing engine can be disabled; the new state routes the next connectVideo to the
		// resume branch.
		if (mState == STATE_PLAY && vce != null) {
			vce.videoDisableEx(hdlVCE,true);
			mState = STATE_VIDEO_DISABLE;
		}else{
			Log.e(TAG,"disableVideo but mState="+mState);
			Log.e(TAG,"disableVideo but vce="+vce);
		 }
		}
	}
	
	/**
	 * Both the fully stopped state and the video-disabled state count as paused.
	 */
	public boolean isVideoPaused(){
		return mState == STATE_STOP || mState == STATE_VIDEO_DISABLE;
	}
	
	/**
	 * Passes false so the callback stays registered. activityReady is cleared, so surfaceChanged
	 * alone will not restart playback until startPlayIfStopped runs.
	 */
	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback(){

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.e(TAG,"surfaceDestroyed...");
			stopTaskDestroy(false);
			mSurfaceHolder = null;
			activityReady = false;
			surfaceReady = false;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG,"surfaceCreated...");
			Log.d(TAG,"mSurfaceView size: "+ mSurfaceView.getWidth()+" , "+ mSurfaceView.getHeight());
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(TAG,"surfaceChanged... ->"+width+","+height+" mState="+mState);
			// Marks the surface usable and stores the holder that connectVideo draws to.
			surfaceReady = true;
			mSurfaceHolder = holder;
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			if( activityReady ){
				// Brings a stopped player back to READY before replaying the saved URL.
				if(mState == STATE_STOP){
					mState = STATE_READY;
				}
				Log.v(TAG, "surfaceChanged, activityReady = "+activityReady);
				setVideoSource(mVideoUrl);
			}else{
				Log.v(TAG, "surfaceChanged activityReady = "+activityReady);
			}
		}
		
	};
	
	public VideoPlayer(SurfaceView suf, Context context, boolean isAudio){
		current = this;
		mSurfaceView = suf;	
		mSurfaceView.getHolder().addCallback(callback);
		// Seeded from the view because the surface may already exist, and a callback added
		// afterward is not told about it; suf must be a PlaySurface or the cast throws.
		surfaceReady = ((PlaySurface)suf).isSurfaceCreated();
		mState = STATE_READY;
		activityReady = true;

		// Read once; every VCEParameters built here gets CPUType 1 or 0 from it.
		bIsNeon = Util.isCPUNeon();

		this.context = context;

		bIsAudio = isAudio;
	}
	
	public void startPlayIfStopped(){
		// Set even when nothing restarts, so a later surfaceChanged will play the saved URL.
		activityReady = true;
		Log.v(TAG, "startPlayIfStopped,mState = "+mState+ " surfaceReady = "+surfaceReady);
		// Restarts only from a paused state with a live surface; VIDEO_DISABLE is left as is, so
		// connectVideo resumes instead of starting over.
		if( (mState == STATE_STOP || mState == STATE_VIDEO_DISABLE) && surfaceReady){
			if(mState == STATE_STOP){
				mState = STATE_READY;
			}
			if (mVideoUrl != null) {
				setVideoSource(mVideoUrl);
			}
		}
	}	
	
	public void onDestroy(boolean bIsFinish)
	{
		Log.v(TAG, "onDestroy "+bIsFinish);
		mState = STATE_STOP;
		stopTaskDestroy(bIsFinish);
	}

	private void stopTaskDestroy(boolean bIsFinish){
		Log.v(TAG, "stopTaskDestroy "+bIsFinish);
		stop();
		// true detaches the callback for good; false keeps it for the next surface.
		if(bIsFinish){
			if (mSurfaceView != null) {
				// Removes the callback from the view's holder when the view exists, otherwise from
				// the last holder seen.
				mSurfaceView.getHolder().removeCallback(callback);
			}else if( mSurfaceHolder != null ){
				mSurfaceHolder.removeCallback(callback);
			}
			callback = null; 
			mSurfaceView = null;
			mSurfaceHolder = null;
		}
	}
	
	public void stop(){
		synchronized (mLock){
		if (vce != null) {
			Log.e(TAG,"stop start...");
			if(vce != null){
				// Stops playback without destroying the LibVLC instance; only this player's
				// reference to the shared engine is dropped.
				vce.stopPlay();
				Log.v(TAG,"Stop ok");
			}
			vce = null;
		}
			Log.v(TAG,"Close ok, Objectdestroy");
	
			// Releases the object made by ObjectCreate in setVideoSource, so the next start
			// creates a new one.
			if (cm != null) {
				cm.Objectdestroy(KKTVEngineClassMgr.VIDEOPLAYENGINE, hdlVCE);
			}
			cm = null;
			Log.e(TAG,"Objectdestroy ok ");
			// Set whether or not an engine existed, so a later setVideoSource can start again.
			mState = STATE_STOP;
		}
	}
	
	private VideoPlayListener videoPlayListener;
	
	/**
	 * onBuffLoading fires when a full start begins, onLoadingComplete on the player's Playing
	 * event, and onStreamLoadFailed on its error event.
	 */
	public static interface VideoPlayListener{
		 int MSG_RTMP_STATE_DISCONNECTED =0;
		 int MSG_RTMP_STATE_BROKE=1;
		 int MSG_RTMP_STATE_CONNECTED=2;
		 int MSG_RTMP_STATE_POOR =3;
		 int MSG_RTMP_STATE_BAD=4;
		 int MSG_RTMP_STATE_LOAD_FAILED=17;
		 int MSG_RTMP_STATE_NORMAL = 5;
		public void onLoadingComplete();		
		public void onBuffLoading();
		public void onStreamLoadFailed();
		public void notifyNetworkState(int state);
	}
	
	public void setVideoPlayListener(VideoPlayListener l){
		videoPlayListener = l;
	}
	
	public void setVideoSource(String url)
	{
		synchronized (mLock){		
		Log.i(TAG, "==test setVideoSource->"+url+",vce="+vce+" surfaceReady = "+surfaceReady);
		// The URL is saved even when playback cannot start yet, so surfaceChanged or
		// startPlayIfStopped can replay it later.
		mVideoUrl = url;
		// Starts only with a live surface and from READY, VIDEO_DISABLE or STOP; in PLAY nothing
		// happens.
		if( surfaceReady &&
				(mState == STATE_READY || mState == STATE_VIDEO_DISABLE || mState == STATE_STOP)){
			Log.i(TAG, "==test setVideoSource 1");
			// The engine and the manager object are acquired once per start cycle; stop clears
			// both.
			if(vce == null){
				vce = PlayerEngine.getInstance();	
				cm = new KKTVEngineClassMgr();
				int[] hdlVideoChatEngine = new int[1];
				int res =cm.ObjectCreate(KKTVEngineClassMgr.VIDEOPLAYENGINE, hdlVideoChatEngine);
				Log.v(TAG, "ObjectCreate,res="+res);
				// A result of 0 leaves the handle at 0; any other result takes the handle from the
				// output array.
				if(res == 0)
				{
					hdlVCE = 0;
				}
				else{
					hdlVCE = hdlVideoChatEngine[0];
				}
			}
			
			Log.d(TAG, "vce = "+vce);
			
			Log.i(TAG, "invoke connectVideo() start...");
			connectVideo();
			Log.i(TAG, "invoke connectVideo() end...");
		} else if (surfaceReady) {
			Log.v(TAG, "setVideoSource but mState = "+mState);
		}
		}
	}
	
	public void connectVideo(){
		Log.d(TAG, "connectVideo start...");
		
		// After a finishing teardown there is no view to draw to.
		if (mSurfaceView == null) {
			return;
		}
		if(mSurfaceHolder == null){
			mSurfaceHolder = mSurfaceView.getHolder();
		}
		
		if (mSurfaceHolder == null || mVideoUrl == null||vce == null){
			Log.v(TAG, "connectVideo but mSurfaceHolder = "+mSurfaceHolder);
			Log.v(TAG, "connectVideo but mVideoUrl = "+mVideoUrl);
			Log.v(TAG, "connectVideo but vce = "+vce);
			return;
		}
			// The view's bounds inside its parent become the client rectangle; PlayerEngine takes
			// the surface width as right minus left.
			int left = mSurfaceView.getLeft();
			int top = mSurfaceView.getTop();
			int right = mSurfaceView.getRight();
			int bottom = mSurfaceView.getBottom();
			
			Log.d(TAG, "mSurfaceView： left="+left+",top="+top+",right="+right+",bottom="+bottom);

			VCEParameters param = new VCEParameters();
			param.ClientRect = new MRECT();
			param.ClientRect.setRect(left,top,right,bottom);
			param.Url = mVideoUrl;
			param.CPUType = bIsNeon ? 1:0;
			param.androidVersion = Build.VERSION.SDK_INT;
			param.appContext = context.getApplicationContext();
			// Lets PlayerEngine register this handler for player events and post size messages to
			// it.
			param.mHandler = mVlcHandler;
			param.playMode = bIsAudio ? PlayerEngine.PLAYMODE_AUDIO : PlayerEngine.PLAYMODE_VIDEO;
			
			// Full start path; a PLAY state matches neither branch and is left untouched.
			if (mState == STATE_READY || mState == STATE_STOP) {
				Log.e(TAG, "=====>>port init");
				// Notifies the listener before the engine starts; onLoadingComplete follows when
				// the Playing event arrives.
				startLoading();
				param.hDevice = mSurfaceHolder.getSurface();
				//create
				Log.e(TAG,"vce.Create(hdlVCE, param)");
				// createEngine skips creation when the engine already exists, so repeated starts
				// reuse the LibVLC instance.
				vce.createEngine(context.getApplicationContext());
				//set parameter
				if (bOnliveFlag) {
					vce.PlayControl(hdlVCE, CONTROLCODE_MAXBUF, 20);
					vce.PlayControl(hdlVCE, CONTROLCODE_MINBUF, 15);
				}
				
				//start play
				Log.e(TAG, "==============111222 Start(hdlVCE)");
				vce.startPlay(param,context.getApplicationContext());
				// Set as soon as startPlay returns, before any Playing event confirms the stream.
				mState = STATE_PLAY;
				Log.e(TAG, "==============111222 Start(hdlVCE) end");
				
				
				//set view port
				ViewPort paramVport = new ViewPort();
				paramVport.ClientRect = new MRECT();
				paramVport.ClientRect.setRect(left,top,right,bottom);
				paramVport.Mode = 0;
				paramVport.Rotate = 0;
				vce.SetViewPort(hdlVCE, paramVport);
			}else if( mState == STATE_VIDEO_DISABLE ){
				Log.e(TAG,"resume video");
				// Hands the current surface back for a disabled video, then marks it as playing
				// again.
				param.hDevice = mSurfaceHolder.getSurface();
				vce.resetDisplayEx(hdlVCE, param);
				mState = STATE_PLAY;
			}
	} 

	boolean wait_init(){
		if(binit == INIT_FAILED) return false;
		
		while(binit == UNINITED)
		{
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	public void setState(int state) {
		mState = state;
	}

	/**
	 * Restarts on the existing engine through the one-argument startPlay, which does not create
	 * it, so it depends on an earlier connectVideo; brokenStop leaves the engine alive for this,
	 * and mState is not changed here.
	 */
	public void brokenStart() {
		if(vce != null){
			int left = mSurfaceView.getLeft();
			int top = mSurfaceView.getTop();
			int right = mSurfaceView.getRight();
			int bottom = mSurfaceView.getBottom();
			VCEParameters param = new VCEParameters();
			param.ClientRect = new MRECT();
			param.ClientRect.setRect(left,top,right,bottom);
			
			Log.v(TAG, ">>>>>>>>>>>>>>left="+left+",top="+top+",right="+right+",bottom="+bottom);
			
			param.Url = mVideoUrl;
			param.CPUType = bIsNeon ? 1:0;
			param.androidVersion = Build.VERSION.SDK_INT;
			param.appContext = context.getApplicationContext();
			param.mHandler = mVlcHandler;
			param.playMode = !bIsAudio ? PlayerEngine.PLAYMODE_VIDEO : PlayerEngine.PLAYMODE_AUDIO ;
			vce.startPlay(param);
		}
	}	
	
	public void brokenStop() {
		synchronized (mLock){
		// Stops only while playing or video-disabled, and keeps vce so brokenStart can reuse it.
		if (vce != null && (mState == STATE_PLAY || mState == STATE_VIDEO_DISABLE)) {
			Log.e(TAG,">>start Stop");
			if(vce != null){
				vce.stopPlay();
				Log.v(TAG,"Stop ok and close");
			}
		}
		// READY lets a later setVideoSource do a full start.
		mState = STATE_READY;
		}
	}
	private Handler mVlcHandler =new Handler(){
		
		@Override
		public void handleMessage(Message m) {
			// Player events carry their type in the data bundle under "event", while size messages
			// carry it in what, so both switches run for every message.
			if(m == null || m.getData() == null) return;
			
			switch (m.getData().getInt("event")) {
				case EventHandler.MediaPlayerPlaying:
					stopLoading();
					break;
				case EventHandler.MediaPlayerEncounteredError:
					loadFailed();
					break;
			}
			
			switch( m.what ) {
				case PlayerEngine.HANDLER_SURFACE_SIZE:
					PlayerEngine.SizeData size = (PlayerEngine.SizeData) m.obj;
					// The arguments follow changeSurfaceSize's height-first order.
					changeSurfaceSize(size.videoHeight, size.videoWidth, size.visibleHeight, size.visibleWidth);
					break;
			}
		}
	};
	
	private void changeSurfaceSize(int videoHeight, int videoWidth, int rHeight, int rWidth) {
		Log.d(TAG, "handleMessage.changeSurfaceSize: videoHeight = " + videoHeight + "  videoWidth = " + videoWidth 
				+ "  data.visibleHeight =" + rHeight + "  data.visibleWidth = "+rWidth);
		// After the surface is destroyed the holder is null, and size messages that arrive late
		// are ignored.
		if (mSurfaceHolder != null) {
			// The buffer takes the video size, while the view is given the scaled display size
			// computed in setSurfaceSize.
			mSurfaceHolder.setFixedSize(videoWidth, videoHeight);
			((PlaySurface)mSurfaceView).setSize(rWidth, rHeight);
			Log.d(TAG, "handleMessage.changeSurfaceSize setSize...");
		}
	}
	
    private void stopLoading() {
    	if (videoPlayListener != null) {
    		videoPlayListener.onLoadingComplete();
    	}
    }
    
    private void startLoading() {
    	if (videoPlayListener != null) {
    		videoPlayListener.onBuffLoading();
    	}
    }

	private void loadFailed() {
		if (videoPlayListener != null) {
			videoPlayListener.onStreamLoadFailed();
		}
	}
	
}
