/*
 * Runs a screen broadcast: it captures the screen and microphone through the push engine and
 * streams them to a live URL fetched over the comet socket. onCreate fixes the encoder settings
 * from the stored sharpness choice. It then asks for screen-capture consent on API 21 and up, or
 * checks for root on API 19 and 20, and opens the socket client. The push button switches between
 * startPush and a stop path that tears everything down. startPush builds the recorder, audio
 * thread and stream and, on success, sends the user home; onDestroy repeats the teardown. Engine
 * callbacks reach the UI thread as toasts through mHandler.
 */
package com.renvonor.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;

import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.push.PushParam;
import com.galmeto.engine.push.ScreenRecord;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.pushlive.MAudioRecord;
import com.renvonor.common.pushlive.SpinnerContext;
import com.renvonor.common.pushlive.Timer;
import com.renvonor.common.pushlive.VideoWindow;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.synolia.R;

import java.util.Map;

import net.priralix.socket.CometClient;
import net.priralix.socket.RespReceiver;
import net.priralix.socket.message.FetchLiveUrlResp;

import org.apache.commons.lang3.StringUtils;

public class ScreenLiveActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		Timer.OnTimeListener, BaseEngine.OnPushMessageListener {

	private Button pushBtn = null;

	public static final int PERMISSION_CODE = 1;
	/**
	 * True only between a startRecord that returned 0 and the next stop or onDestroy; it decides
	 * whether the button stops or starts, and whether onDestroy has anything to tear down.
	 */
	private boolean bStartPush = false;
	/**
	 * Encoder settings, filled once in onCreate and passed to every new ScreenRecord in startPush.
	 */
	PushParam param = new PushParam();
	/**
	 * Its listener is this activity, so its ticks arrive in onTime.
	 */
	private Timer timer = null;

	private ScreenRecord screenRecord;
	private MAudioRecord audioRecord;
	/**
	 * Only read on API 19 and 20, where capture relies on su rather than MediaProjection; it
	 * survives recreation through onSaveInstanceState.
	 */
	private boolean isRooted = false;

	/**
	 * Codes for mHandler; onPushMessage maps engine events onto them.
	 */
	public static final int MESSAGE_NETWORK_BLOCK = 10;
	public static final int MESSAGE_TUNED_BITRATE = 11;

	private VideoWindow videoWindow;

	/**
	 * Fetched from the server on the first start and reused by later starts of this activity
	 * instance.
	 */
	private String pushUrl;
	private CometClient client;
	private Map<String, String> mSetting;
	/**
	 * Built on the UI thread, so engine callbacks from other threads can show toasts here. Each
	 * message only shows its code name; the bitrate carried in arg1 is not read.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_NETWORK_BLOCK:
				ToastHelper.showToast(ScreenLiveActivity.this,
						"MESSAGE_NETWORK_BLOCK");
				break;

			case MESSAGE_TUNED_BITRATE:
				ToastHelper.showToast(ScreenLiveActivity.this,
						"MESSAGE_TUNED_BITRATE");
				break;
			}
		}
	};

	static {
		// Loads the native push engine when the class is first used, before any ScreenRecord is
		// built.
		System.loadLibrary("pushengine");
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ty_screen_live;
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before super.onCreate sets the content view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		pushBtn = (Button) findViewById(R.id.screenPush);
		pushBtn.setOnClickListener(this);

		// On API 19 and 20 the button stays disabled until the root check passes; on 21 and up it
		// can be used at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			pushBtn.setEnabled(false);
		}

		// Audio settings are fixed; only the video bitrate and size below depend on the stored
		// sharpness.
		param.setAudioBitRate(128000);
		param.setAudioChannel(12);
		param.setAudioSampleRate(PushParam.PUSH_AUDIO_SAMPLERATE_44100);
		param.setLogFlag(PushParam.PUSH_LOGFLAG_DEBUG);
		param.setProfile(PushParam.PUSH_HIGH_PROFILE);

		mSetting = SPUtil.getLiveSetting(this);

		// SD gives 480x854 with bitrate table entry 8, UHD gives 720x1280 with entry 9, and
		// anything else, including no stored settings, gives 720x1280 with entry 0; each entry is
		// multiplied by 1000.
		if (mSetting != null && "SD".equals(mSetting.get("live_sharpness"))) {
			param.setVideoBitRate(SpinnerContext.bitrate[8] * 1000);
			param.setVideoWidth(480);
			param.setVideoHeight(854);
		} else if (mSetting != null
				&& "UHD".equals(mSetting.get("live_sharpness"))) {
			param.setVideoBitRate(SpinnerContext.bitrate[9] * 1000);
			param.setVideoWidth(720);
			param.setVideoHeight(1280);
		} else {
			param.setVideoBitRate(SpinnerContext.bitrate[0] * 1000);
			param.setVideoWidth(720);
			param.setVideoHeight(1280);
		}

		timer = new Timer(30, true, this);
		// A recorder exists from the start, so onActivityResult has one to hand the projection to.
		screenRecord = new ScreenRecord(this);

		// On API 21 and up the system consent dialog opens at once; the answer comes back in
		// onActivityResult under PERMISSION_CODE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			startActivityForResult(
					mMediaProjectionManager.createScreenCaptureIntent(),
					PERMISSION_CODE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Logger.d("=======getPackageCodePath:" + getPackageCodePath()
					+ "  getPackageName:" + getPackageName());
			// A screen recreated after a positive check takes it from the saved state, not su again.
			if (savedInstanceState == null || !savedInstanceState.getBoolean("isRooted")) {
				checkIsRoot();
			} else {
				isRooted = true;
				pushBtn.setEnabled(true);
			}
		}

		initSocket();
	}

	/**
	 * Any earlier client is closed before a new one is built, so this screen holds at most one
	 * comet connection.
	 */
	private void initSocket() {
		if (client != null) {
			client.close();
		}
		client = null;
		UserInfo ui = SPUtil.getUserLoginInfo(this);
		// Without a stored login the login screen opens and this screen closes.
		if (ui == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			client = new CometClient(getString(R.string.comet_host), ui.getId(),
					ui.getId(), ui.getAuthCode(), PhoneUtil.getPortalType(this));
			client.start();
		}
	}

	/**
	 * The su check runs off the UI thread. The toast and the button change are posted back to the
	 * UI thread, because views may only be touched there.
	 */
	private void checkIsRoot() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				isRooted = screenRecord.superUser();
				Logger.d("===============isRooted = " + isRooted);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isRooted) {
							ToastHelper.showToast(ScreenLiveActivity.this,
									"Device is rooted");
							pushBtn.setEnabled(true);
						} else {
							ToastHelper
									.showToast(
											ScreenLiveActivity.this,
											"Device is not rooted! You won't be able to use this device to record");
						}
					}
				});
				return null;
			}
		}.execute();
	}

	/**
	 * Adds a VideoWindow as a system overlay that takes no touch or focus, pinned top-left and
	 * sized to its content, then inflates its surface. The overlay stays on screen while the
	 * activity is in the background; onDestroy removes it.
	 */
	private void onCreateTopView() {
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		videoWindow = (VideoWindow) li.inflate(R.layout.video_window, null);
		wm.addView(videoWindow, lp);
		videoWindow.inflateSurfaceView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View view) {
		// On API 19 and 20 nothing starts without root; other API levels skip this gate.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !isRooted) {
			ToastHelper
					.showToast(this,
							"Device is not rooted! You won't be able to use this device to record");
			return;
		}
		if (view.getId() == R.id.screenPush) {
			if (bStartPush) {
				GAUtil.sendEvents(getApplication(), Category.Broadcast,
						Action.STOP, "Stop");
				// The server is told the broadcast ended before local capture stops.
				client.stopBroadcast();

				// Teardown calls stopRecord before destroy. screenRecord is cleared so the next start builds
				// a fresh instance.
				if (screenRecord != null) {
					screenRecord.stopRecord();
					screenRecord.destroy();
					screenRecord = null;
				}

				if (audioRecord != null) {
					audioRecord.suspendThread();
					audioRecord.stopThread();
					audioRecord = null;
				}

				pushBtn.setText("Start");
				bStartPush = false;
			} else {
				GAUtil.sendEvents(getApplication(), Category.Broadcast,
						Action.START, "Start");

				// The overlay is built on the first start and kept for later ones.
				if (videoWindow == null) {
					onCreateTopView();
				}
				// With no URL yet, one is fetched and startPush runs from the reply. A failed
				// fetch shows a dialog whose button closes the screen.
				if (StringUtils.isBlank(pushUrl)) {
					client.fetchLiveUrl(new RespReceiver<FetchLiveUrlResp>() {
						@Override
						public void fail() {
							AlertDialog ad = new AlertDialog.Builder(
									ScreenLiveActivity.this)
									.setMessage(
											"System error, please try again later!")
									.setPositiveButton(R.string.common_sure,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).create();
							ad.show();
						}

						@Override
						public void receive(FetchLiveUrlResp msg) {
							pushUrl = msg.getResult();
							startPush();
						}
					});
				} else {
					startPush();
				}
			}
		}
	}

	/**
	 * Announces the broadcast and builds the recorder for param. It then starts the audio thread
	 * on that recorder and starts recording to pushUrl; a return of 0 counts as success.
	 */
	private void startPush() {
		client.startBroadcast("2");

		if (screenRecord == null) {
			screenRecord = new ScreenRecord(ScreenLiveActivity.this);
		}

		// screenRecord must receive the projection before create(param). On API 19 and 20 it is still null
		// here.
		screenRecord.setMediaProjection(mMediaProjection);
		screenRecord.create(param);

		screenRecord.setOnMessageListener(this);

		// A new audio thread is made for each start and given the recorder it works with.
		audioRecord = new MAudioRecord(screenRecord);
		audioRecord.start();

		int ret = screenRecord.startRecord(pushUrl);
		if (ret == 0) {
			pushBtn.setText("Stop");
			bStartPush = true;

			// 回到home界面,后台运行
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		} else {
			// A failed start is undone as Stop does: the room is not left live, and a retry or
			// closing the screen finds no engine or audio thread still running.
			client.stopBroadcast();
			screenRecord.destroy();
			screenRecord = null;
			audioRecord.stopThread();
			audioRecord = null;
			ToastHelper.showToast(this,
					"System error, please try again later!");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (client != null) {
			client.close();
		}
		client = null;

		// Teardown runs only while a push is live; the stop path and the failed-start path already
		// release both recorders.
		if (bStartPush) {
			if (screenRecord != null) {
				screenRecord.stopRecord();
				screenRecord.destroy();
				screenRecord = null;
			}

			if (audioRecord != null) {
				audioRecord.suspendThread();
				audioRecord.stopThread();
				audioRecord = null;
			}

			bStartPush = false;
		}
		if (timer != null) {
			timer.pause();
		}
		// The overlay is attached to the window manager, not to the activity, so it is removed by
		// hand here or it stays on screen.
		if (videoWindow != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(videoWindow);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated screen on API 19 and 20 skip the su check.
		outState.putBoolean("isRooted", isRooted);
	}

	/**
	 * Static, so the granted projection is shared by all instances of this activity.
	 */
	static MediaProjection mMediaProjection;
	private MediaProjectionManager mMediaProjectionManager;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case PERMISSION_CODE:
			if (resultCode == RESULT_OK) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The projection is kept in a static field and handed to screenRecord now. startPush
					// hands it over again, because screenRecord is replaced after each stop.
					mMediaProjection = mMediaProjectionManager
							.getMediaProjection(resultCode, data);
					screenRecord.setMediaProjection(mMediaProjection);
				}
			} else {
				ToastHelper.showToast(this, "Screen Cast Permission Denied");
			}
			break;
		default:
			Logger.e("Unknown request code: " + requestCode);
		}

	}

	@Override
	public void onTime(Timer timer) {
		// Before the first start there is no overlay, and ticks do nothing.
		if (videoWindow != null) {
			videoWindow.invalidate();
		}
	}

	@Override
	public void onPushMessage(int messageType, Object paramObj, Object paramObj1) {

		// Only two engine message types are handled; others are dropped. A pending message of the
		// same kind is removed first, so a burst of events queues one toast.
		switch (messageType) {
		// network blocked
		case 268435464:
			mHandler.removeMessages(MESSAGE_NETWORK_BLOCK);
			mHandler.sendEmptyMessage(MESSAGE_NETWORK_BLOCK);
			break;

		// bitrate tuned, new value in paramObj
		case 268435465:
			mHandler.removeMessages(MESSAGE_TUNED_BITRATE);
			Message msg = Message.obtain();
			msg.what = MESSAGE_TUNED_BITRATE;
			// paramObj must be an Integer for this type, or the cast throws.
			msg.arg1 = (Integer) paramObj;
			mHandler.sendMessage(msg);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		GAUtil.sendScreen(getApplication(), "Broadcast Screen");
	}
}
