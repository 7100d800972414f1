/*
 * Runs a live camera broadcast screen. onCreate checks the login, sets up the GL preview surface,
 * push settings from the saved live settings, the chat, gift and viewer lists, and the comet
 * socket. onResume opens the camera through initCamera and setCameraParameters, and the first
 * setup creates the push engine. The socket receiver feeds chat, gift and viewer updates into
 * shared lists and their adapters, and a type 7 notice leads through the push URL to startPush,
 * which sets isLiving. While isLiving is true, preview frames are pushed and the timer shows the
 * upload speed; onDestroy closes the socket, then stops and releases the engine.
 */
package com.renvonor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galmeto.engine.live.PreviewEngine;
import com.galmeto.engine.push.PushParam;
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.pushlive.PushManager;
import com.renvonor.common.pushlive.SpinnerContext;
import com.renvonor.common.pushlive.Timer;
import com.renvonor.model.AppMessage;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.renvonor.util.UnitUtil;
import com.synolia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.RespReceiver;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FetchLiveUrlResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own camera frame callback, surface callback, touch listener for focus, timer
 * listener for the speed display and click listener for the viewer list.
 */
public class CameraLiveActivity extends BaseActivity
    implements Camera.PreviewCallback, SurfaceHolder.Callback,
    View.OnTouchListener, Timer.OnTimeListener, LiveUserAdapter.OnClickOnlineUserListener {
  /**
   * Each stays -1 when no camera faces that way; the static block sets both once per process.
   */
  private static int backCameraId = -1;
  private static int frontCameraId = -1;

  // Find the ids of the front and back cameras
  static {
    // The native push library loads together with the class, before any engine can be created. If
    // several cameras face the same way, the loop keeps the highest index.
    System.loadLibrary("pushengine");
    int num = Camera.getNumberOfCameras();
    for (int i = 0; i < num; i++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(i, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        frontCameraId = i;
      } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        backCameraId = i;
      }
    }
  }

  @Bind(R.id.broadcast_messages) android.support.v7.widget.RecyclerView msgRv;
  @Bind(R.id.live_talent_image) CircleImageView talentImage;
  @Bind(R.id.live_talent_name) TextView talentName;
  @Bind(R.id.live_room_online_number) TextView roomOnlineTx;
  @Bind(R.id.live_room_online) android.support.v7.widget.RecyclerView roomOnlineRv;

  @Bind(R.id.live_dialog_name) TextView liveDialogName;
  @Bind(R.id.live_dialog_userid) TextView liveDialogUserid;
  @Bind(R.id.live_dialog_profile) TextView liveDialogProfile;
  @Bind(R.id.live_dialog_avatar) CircleImageView liveDialogAvatar;
  @Bind(R.id.live_dialog_user_desc) TextView dialogUserDesc;
  @Bind(R.id.live_dialog_follow_count) TextView dialogFollowCount;
  @Bind(R.id.live_dialog_fans_count) TextView dialogFansCount;
  @Bind(R.id.live_dialog_follow) TextView liveDialogFollow;
  @Bind(R.id.live_dialog_unfollow) TextView liveDialogUnfollow;
  @Bind(R.id.live_user_dialog) RelativeLayout liveUserDialog;
  @Bind(R.id.live_chat_et) EditText liveChatEt;
  @Bind(R.id.live_chat_layout) LinearLayout liveChatLayout;
  @Bind(R.id.live_chat_click_layout) LinearLayout liveChatClickLayout;
  @Bind(R.id.live_setting) LinearLayout liveSettingLayout;
  @Bind(R.id.live_setting_light) ImageView liveLight;
  @Bind(R.id.live_gift_layout) LinearLayout liveGiftLy;
  @Bind(R.id.live_msg_rl) RelativeLayout liveMsgLy;
  @Bind(R.id.live_gift_rv) android.support.v7.widget.RecyclerView giftRv;
  @Bind(R.id.live_dialog_user_level) ImageView dialogUserLevel;

  ResizeFrameLayout rfl;
  private Camera mCamera = null;
  /**
   * Stays -1 until initCamera first runs and picks the front camera; clickCamera then switches it
   * between the two static ids.
   */
  private int curCameraId = -1;
  private List<Camera.Size> previewSizes;
  /**
   * Two callback buffers are given to the camera in normal push mode. onPreviewFrame hands each
   * one back after use, so the camera can alternate between them.
   */
  private byte[] previewBuf;
  private byte[] previewBuf1;
  private GLSurfaceView mSurfaceView;
  private SurfaceHolder mSurfaceHolder;

  private PushManager pushManager;
  /**
   * Root layout height at its first measure, used as the height with no keyboard open; 0 until
   * then.
   */
  int rflHeight = 0;
  boolean isKeyboardOpened = false;
  /**
   * Chosen from the first camera's sizes and kept across camera switches, because
   * setCameraParameters fills it only while it is null.
   */
  private Camera.Size mPreviewSize = null;
  /**
   * Set true only after a successful startEngine and reset by initSocket or onDestroy; it gates
   * frame pushing, speed updates, the stop-live prompts and the type 7 handling.
   */
  private boolean isLiving = false;

  /**
   * Push mode and video bitrate are filled in onCreate; setCameraParameters passes these settings
   * to createEngine.
   */
  PushParam param = new PushParam();
  private String cameraType = SpinnerContext.FRONT_CAMERA;
  private boolean lightOpened = false;
  private Timer freshTimer = null;
  /**
   * Set to 2 and not reassigned in this class. Any value other than 1 selects the PreviewEngine on
   * the GL surface, while 1 selects setPreviewDisplay on the surface holder.
   */
  private int previewType = 2;
  private TextView transmitSpeed;

  private UserInfo mUserInfo;
  private CometClient client;

  private Map<String, String> mSetting;

  @Override protected int getLayoutResId() {
    return R.layout.ty_camera_live;

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature only works before a content view exists, so the window setup comes
    // ahead of super.onCreate. The bound view fields are used only after super.onCreate.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    // Without a stored login the screen hands off to LoginActivity and returns before any timer,
    // engine or socket is created; onDestroy checks for these nulls.
    mUserInfo = SPUtil.getUserLoginInfo(this);
    if (mUserInfo == null) {
      startActivity(new Intent(this, LoginActivity.class));
      finish();
      return;
    }

    // freshTimer calls onTime on this activity, which refreshes the speed text; onResume resumes
    // it and onPause pauses it.
    freshTimer = new Timer(1000, true, this);
    mSurfaceView = (GLSurfaceView) findViewById(R.id.pushPreview);
    mSurfaceHolder = mSurfaceView.getHolder();
    mSurfaceHolder.addCallback(this);
    mSurfaceView.setOnTouchListener(this);
    mSurfaceView.setKeepScreenOn(true);
    // callPreEnCount is raised before each PreviewEngine is built and is passed to that engine.
    if (previewType != 1) {
      callPreEnCount++;
      mPreviewEngine = new PreviewEngine(this, mSurfaceView, callPreEnCount);
    }

    // API levels above JELLY_BEAN_MR2 (18) use smooth mode. Older levels use normal mode, the only
    // mode in which initCamera registers buffered frame callbacks.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
      param.setPushMode(PushParam.PUSH_CAMERA_MODE_SMOOTH);
    } else {
      param.setPushMode(PushParam.PUSH_CAMERA_MODE_NORMAL);
    }

    transmitSpeed = (TextView) findViewById(R.id.Speed);
    pushManager = new PushManager(mHandler);

    msgAdapter = new LiveMessageAdapter(this, msgs);
    msgRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    msgRv.setAdapter(msgAdapter);

    giftAdapter = new LiveGiftAdapter(this, gifts);
    giftRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    giftRv.setAdapter(giftAdapter);

    onlineUserAdapter = new LiveUserAdapter(this, onlineUsers, this);
    roomOnlineRv.setAdapter(onlineUserAdapter);

    rfl = (ResizeFrameLayout) findViewById(R.id.live_layout);
    rfl.setOnMeasureEndListener(new ResizeFrameLayout.OnMeasureEndListener() {
      @Override public void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measured height is kept, so a later height reduced by the keyboard does
        // not replace the reference.
        if (rflHeight == 0) {
          rflHeight = rfl.getHeight();
        }
      }
    });

    rfl.setOnResizeListener(new ResizeFrameLayout.OnResizeListener() {
      @Override public void onResize(int w, int h, int oldw, int oldh) {
        Logger.d("onResize w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
        isKeyboardOpened = false;
        // The keyboard counts as open only when both heights are known and the new one is smaller,
        // e.g. a reference of 1920 and a new height of 1100. A height of 0 or one that is not
        // smaller counts as closed, and the chat input then gives way to the tap-to-chat row.
        if (h > 0 && rflHeight > 0 && h < rflHeight) {
          isKeyboardOpened = true;
        }
        Logger.d("isKeyboardOpened=" + isKeyboardOpened);
        if (!isKeyboardOpened) {
          liveChatLayout.setVisibility(View.GONE);
          liveChatClickLayout.setVisibility(View.VISIBLE);
          handler.sendEmptyMessage(1);
        }
      }
    });

    mSetting = SPUtil.getLiveSetting(this);
    // A Horizontal live_orientation locks landscape with a 50 dp gift offset and a 100 dp message
    // area. Anything else, including no saved settings, locks portrait with 120 dp and 160 dp.
    if (mSetting != null && "Horizontal".equals(mSetting.get("live_orientation"))) {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) liveGiftLy.getLayoutParams();
      params.topMargin = UnitUtil.dip2px(this, 50);
      liveGiftLy.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams) liveMsgLy.getLayoutParams();
      params.height = UnitUtil.dip2px(this, 100);
      liveMsgLy.setLayoutParams(params);
    } else {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) liveGiftLy.getLayoutParams();
      params.topMargin = UnitUtil.dip2px(this, 120);
      liveGiftLy.setLayoutParams(params);
      params = (RelativeLayout.LayoutParams) liveMsgLy.getLayoutParams();
      params.height = UnitUtil.dip2px(this, 160);
      liveMsgLy.setLayoutParams(params);
    }

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
    // The preview is stretched to the full window height in both orientations.
    layoutParams.height = PhoneUtil.getWindowHeight(this);
    mSurfaceView.setLayoutParams(layoutParams);

    // Sharpness picks an entry of SpinnerContext.bitrate, index 0 for HD, 9 for UHD and 8
    // otherwise, and multiplies it by 1000 for the push settings.
    if (mSetting != null && "HD".equals(mSetting.get("live_sharpness"))) {
      param.setVideoBitRate(SpinnerContext.bitrate[0] * 1000);
    } else if (mSetting != null && "UHD".equals(mSetting.get("live_sharpness"))) {
      param.setVideoBitRate(SpinnerContext.bitrate[9] * 1000);
    } else {
      param.setVideoBitRate(SpinnerContext.bitrate[8] * 1000);
    }

    // Only the socket starts here; the broadcast itself begins when the socket delivers its type 7
    // notice.
    initSocket();
    liveLight.setImageResource(R.mipmap.live_light_off);

    talentName.setText(mUserInfo.getNickname());
    ImageUtil.loadImageByUrl(talentImage,
        ImageUtil.head(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));

    // followedIds is refilled asynchronously, and until the query returns the user dialog offers
    // Follow for everyone. A failed or empty reply leaves the list empty and is only logged.
    followedIds.clear();
    compositeSubscription.add(HttpApi.getInstance()
        .getService()
        .queryFollowedOrWatched(-1, 0, 0, mUserInfo.getId(), 1)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
          @Override
          public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
            if (resp.isSucc()
                && resp.getRecord() != null
                && resp.getRecord().getFollowed() != null
                && !resp.getRecord().getFollowed().isEmpty()) {
              for (Integer talentId : resp.getRecord().getFollowed()) {
                followedIds.add(talentId);
              }
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Logger.e("", throwable);
          }
        }));

  }

  @SuppressWarnings("unchecked")
  private void initSocket() {
    // Resets isLiving and closes any earlier client before building a new one, so a second call
    // starts over with a fresh connection.
    isLiving = false;
    if (client != null) {
      client.close();
    }
    client = null;

    UserInfo ui = SPUtil.getUserLoginInfo(this);
    // In this method a missing login only opens LoginActivity; client stays null and no receiver
    // is registered.
    if (ui == null) {
      startActivity(new Intent(this, LoginActivity.class));
    } else {
      client = new CometClient(getString(R.string.comet_host), ui.getId(), ui.getId(), ui.getAuthCode(),
          PhoneUtil.getPortalType(CameraLiveActivity.this));

      client.registerReceiver("*", new MessageReceiver<net.priralix.socket.message.Message>() {
        @Override public void receive(net.priralix.socket.message.Message msg) {
          // Messages that arrive after the activity is destroyed are dropped before any view is
          // touched.
          if (isDestroy) {
            return;
          }
          Logger.d("textMsg=" + msg.getMsgType());
          if (msg instanceof Text) {
            Text textMsg = (Text) msg;
            msgs.add(textMsg);
            // Each appended item is announced at its own index, size minus one, and the list then
            // scrolls toward its end.
            msgAdapter.notifyItemInserted(msgs.size() - 1);
            msgRv.smoothScrollToPosition(msgs.size());
          } else if (msg instanceof Enter) {
            Enter enterMsg = (Enter) msg;
            msgs.add(enterMsg);
            msgAdapter.notifyItemInserted(msgs.size() - 1);
            msgRv.smoothScrollToPosition(msgs.size());
          } else if (msg instanceof Gift) {
            Gift gift = (Gift) msg;
            msgs.add(gift);
            msgAdapter.notifyItemInserted(msgs.size() - 1);
            msgRv.smoothScrollToPosition(msgs.size());
            gifts.add(gift);
            giftAdapter.notifyDataSetChanged();
            giftRv.smoothScrollToPosition(gifts.size());
            liveGiftLy.setVisibility(View.VISIBLE);
            // The hide Handler is kept as tag 3 on the gift panel, so each new gift cancels the
            // pending hide and restarts the 5000 ms delay. Gifts at 0 s and 3 s hide the panel at
            // 8 s.
            Handler hideHandler = (Handler) TagHelper.getTag(liveGiftLy, 3);
            if (hideHandler == null) {
              hideHandler = new Handler();
            } else {
              hideHandler.removeCallbacks(mRunnable);
            }
            hideHandler.postDelayed(mRunnable, 5000);
            TagHelper.setTag(liveGiftLy, 3, hideHandler);

          } else if (msg instanceof Notice) {
            Notice notice = (Notice) msg;
            switch (notice.getType()) {
              case 1:
                // Notice types 1 and 2 reach the chat only with event type 1; other event types
                // are skipped.
                if (1 == notice.getEventType()) {
                  msgs.add(notice);
                  msgAdapter.notifyItemInserted(msgs.size() - 1);
                  msgRv.smoothScrollToPosition(msgs.size());
                }
                break;

              case 2:
                if (1 == notice.getEventType()) {
                  msgs.add(notice);
                  msgAdapter.notifyItemInserted(msgs.size() - 1);
                  msgRv.smoothScrollToPosition(msgs.size());
                }
                break;

              // Type 7 (connected) starts the broadcast. Every re-auth sends it again, so a
              // broadcast already live goes on as it is. The push URL is fetched once and cached
              // in pushUrl. A failed fetch shows an error and closes the screen.
              case 7:
                if (isLiving) {
                  break;
                }
                GAUtil.sendEvents(getApplication(), Category.Broadcast, Action.START);
                if (mPreviewEngine == null && client == null) {
                  AlertDialog ad =
                      new AlertDialog.Builder(CameraLiveActivity.this)
                          .setMessage("System error, please try again later!")
                          .setPositiveButton(R.string.common_sure,
                              new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                  finish();
                                }
                              })
                          .create();
                  ad.show();
                } else if (StringUtils.isBlank(pushUrl)) {
                  client.fetchLiveUrl(new RespReceiver<FetchLiveUrlResp>() {
                    @Override public void fail() {
                      AlertDialog ad = new AlertDialog.Builder(CameraLiveActivity.this)
                          .setMessage("System error, please try again later!")
                          .setPositiveButton(R.string.common_sure,
                              new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int i) {
                                  finish();
                                }
                              })
                          .create();
                      ad.show();
                    }

                    @Override public void receive(FetchLiveUrlResp msg) {
                      pushUrl = msg.getResult();
                      startPush();
                    }
                  });
                } else {
                  startPush();
                }

                break;
              default:
                break;

            }
          } else if (msg instanceof UserPublish) {
            UserPublish pub = (UserPublish) msg;
            // The count shown is the server's total, and the user list is replaced, not merged, by
            // copying each socket user into the app's own UserInfo.
            roomOnlineTx.setText(pub.getContent().getTotalCount() + "");
            ArrayList<net.priralix.socket.bean.UserInfo> result = pub.getContent().getUsers();
            onlineUsers.clear();
            for (net.priralix.socket.bean.UserInfo user : result) {
              UserInfo userInfo = new UserInfo();
              userInfo.setId(user.getId());
              userInfo.setNickname(user.getNickname());
              userInfo.setHeadimg(user.getHeadimg());
              userInfo.setLevel(user.getLevel());
              onlineUsers.add(userInfo);
            }

            onlineUserAdapter.notifyDataSetChanged();
          }
        }
      });
      client.start(); // after the receiver, so the connection's first notices reach it
    }
  }

  /**
   * Fades the gift panel out over 300 ms, hides it and empties gifts; it does nothing once the
   * activity is destroyed.
   */
  private Runnable mRunnable = new Runnable() {
    @Override public void run() {
      if (!isDestroy) {
        AlphaAnimation am = new AlphaAnimation(1.0f, 0.0f);
        am.setDuration(300);
        liveGiftLy.startAnimation(am);
        liveGiftLy.setVisibility(View.GONE);
        gifts.clear();
      }
    }
  };

  /**
   * On first use it falls back to the front camera, then releases any open camera before opening
   * the chosen one and applying its parameters.
   */
  public void initCamera() {
    try {
      if (curCameraId == -1) {
        curCameraId = frontCameraId;
      }

      releaseCamera();
      mCamera = Camera.open(curCameraId);

      if (previewType == 1) {
        mCamera.setPreviewDisplay(mSurfaceHolder);
      }

      setCameraParameters();
      if (param.getPushMode() == PushParam.PUSH_CAMERA_MODE_NORMAL) {
        // Allows 1.5 bytes per pixel, the size of a 4:2:0 frame such as the default NV21, with 4
        // pixels added to each side length and one extra byte. For 1280x720 that is 1284*724*3/2+1
        // = 1,394,425 bytes.
        int size = (mPreviewSize.width + 4) * (mPreviewSize.height + 4) * 3 / 2 + 1;
        previewBuf = new byte[size];
        previewBuf1 = new byte[size];
        mCamera.addCallbackBuffer(previewBuf);
        mCamera.addCallbackBuffer(previewBuf1);
        // With buffers, a frame is delivered only while a buffer is queued, which is why
        // onPreviewFrame queues each buffer again.
        mCamera.setPreviewCallbackWithBuffer(this);
      }
    } catch (Exception ex) {
      // Any failure releases a partly opened camera and leaves mCamera null, which onPreviewFrame
      // and onTouch check for.
      if (mCamera != null) {
        mCamera.release();
        mCamera = null;
      }
      Logger.e("reInitCamera", ex);
    }
  }

  /**
   * Does nothing when no camera is open, so initCamera can call it first each time.
   */
  public void releaseCamera() {
    if (mCamera != null) {
      mCamera.stopPreview();
      mCamera.setPreviewCallback(null);
      if (previewType == 1) {
        try {
          mCamera.setPreviewDisplay(null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      mCamera.release();
      mCamera = null;
      Logger.d("releaseCamera");
    }
  }

  private void setCameraParameters() {
    if (mCamera != null) {
      int i = 0;
      Camera.Size it = null;
      Camera.Parameters parameters = mCamera.getParameters();
      previewSizes = parameters.getSupportedPreviewSizes();
      // Prefer 1280x720 by moving it to the front of the list
      for (i = 0; i < previewSizes.size(); i++) {
        it = previewSizes.get(i);
        if (it.width == 1280 && it.height == 720) {
          break;
        }
      }
      // If the loop ran to the end, i equals the size and nothing is swapped. Example: [1920x1080,
      // 1280x720, 640x480] becomes [1280x720, 1920x1080, 640x480].
      if (it != null && i < previewSizes.size()) {
        Camera.Size ts = previewSizes.get(0);
        previewSizes.set(0, it);
        previewSizes.set(i, ts);
      }
      if (previewSizes.size() > 0 && null == mPreviewSize) {
        mPreviewSize = previewSizes.get(0);
      }
      List<String> focusList = parameters.getSupportedFocusModes();
      // Auto focus is set only when the camera lists it; otherwise the default focus mode stays.
      if (focusList != null) for (String fm : focusList) {
        if (fm.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_AUTO)) {
          parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
          break;
        }
      }

      List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();

      // Only the first supported fps range is logged, and none is applied.
      for (int[] range : fpsList) {
        Logger.d("fps min:" + range[0] + "  max:" + range[1]);
        break;
      }

      parameters.setRecordingHint(true);
      // The torch state is kept in lightOpened, so clickLight reruns the whole camera setup to
      // apply it.
      if (lightOpened) {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      } else {
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      }

      parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
      int pf = parameters.getPreviewFormat();
      Logger.d("ImageFormat = " + pf);

      // A rejected parameter set is logged and finishes the activity.
      try {
        mCamera.setParameters(parameters);
      } catch (Exception ex) {
        Logger.e("", ex);
        finish();
      }
      // Rotation depends on camera and orientation: the back camera gets 0 in landscape and 90 in
      // portrait, the front camera gets 180 with the last flag true in landscape and 270 in
      // portrait.
      if (curCameraId == backCameraId) {
        if (mSetting != null && "Horizontal".equals(mSetting.get("live_orientation"))) {
          mPreviewEngine.setCamera(mCamera, curCameraId, PreviewEngine.PREVIEW_ROTATION_0, false);
        } else {
          mPreviewEngine.setCamera(mCamera, curCameraId, PreviewEngine.PREVIEW_ROTATION_90, false);
        }
      } else {
        if (mSetting != null && "Horizontal".equals(mSetting.get("live_orientation"))) {
          mPreviewEngine.setCamera(mCamera, curCameraId, PreviewEngine.PREVIEW_ROTATION_180, true);
        } else {
          mPreviewEngine.setCamera(mCamera, curCameraId, PreviewEngine.PREVIEW_ROTATION_270, false);
        }
      }

      mCamera.startPreview();

      // The push engine is built only when none exists and nothing is live, using the preview size
      // as the source and true for landscape; later camera switches and torch changes keep it.
      if (pushManager != null && pushManager.getPushEngine() == null && !isLiving) {
        pushManager.releaseEngine();
        Point srcSize = new Point(mPreviewSize.width, mPreviewSize.height);
        if (mSetting != null && "Horizontal".equals(mSetting.get("live_orientation"))) {
          pushManager.createEngine(param, srcSize, true);
        } else {
          pushManager.createEngine(param, srcSize, false);
        }
      }
    }
  }

  /**
   * On each resume, with previewType not 1, the camera is reopened; it is released in
   * surfaceDestroyed and in initCamera, not in onPause.
   */
  @Override protected void onResume() {
    super.onResume();
    GAUtil.sendScreen(getApplication(), "Broadcast Camera");
    if (previewType != 1) {
      initCamera();
    }
    freshTimer.resume();
  }

  @Override public void onPause() {
    Logger.d("onPause");
    super.onPause();
    freshTimer.pause();
  }

  /**
   * Closes the socket, stops the engine when a stream is running and then releases it. Each step
   * checks its object first, so the early login return in onCreate also gets through.
   */
  @Override public void onDestroy() {
    super.onDestroy();

    if (client != null) {
      client.close();
    }

    client = null;

    if (isLiving) {
      pushManager.stopEngine();
      isLiving = false;
    }
    if (pushManager != null) {
      pushManager.releaseEngine();
    }

    if (freshTimer != null) {
      freshTimer.pause();
    }
  }


  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Logger.d("--------surfaceChanged-----");
  }

  /**
   * When the surface comes back during a live stream, the engine's run-in-background flag is
   * cleared.
   */
  @Override public void surfaceCreated(SurfaceHolder holder) {
    Logger.d("--------surfaceCreated-----");
    if (pushManager != null && pushManager.getPushEngine() != null && isLiving) {
      pushManager.getPushEngine().setRunBackGround(false);
    }
  }

  /**
   * Losing the surface frees the camera and sets the engine's run-in-background flag, whether or
   * not a stream is live.
   */
  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    Logger.d("--------surfaceDestroyed-----");
    releaseCamera();
    if (pushManager != null && pushManager.getPushEngine() != null) {
      pushManager.getPushEngine().setRunBackGround(true);
    }
  }


  /**
   * Millisecond timestamp of the latest preview frame; it is sent with the frame to the push
   * engine.
   */
  long time = 0;

  @Override public void onPreviewFrame(byte[] data, Camera camera) {
    if (mCamera == null) {
      Logger.e("---------------mCamera is null ");
      return;
    }
    long curTime = System.currentTimeMillis();
    Logger.d("===================time = " + (curTime - time));
    time = curTime;
    // Frames are pushed only while live, but the buffer goes back to the camera in every case.
    if (isLiving && pushManager.getPushEngine() != null) {
      pushManager.getPushEngine().pushVideoData(data, time);
    }
    camera.addCallbackBuffer(data);
  }

  @SuppressWarnings("StatementWithEmptyBody") @Override public boolean onTouch(View v,
      MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      // A finger lift on the preview asks for autofocus and ignores the result. Returning true for
      // every event consumes ACTION_DOWN, which is what lets the ACTION_UP arrive.
      case MotionEvent.ACTION_UP:
        if (mCamera != null) {
          mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override public void onAutoFocus(boolean success, Camera camera) {
            }
          });
        }
        break;
    }
    return true;
  }

  private void updateSpeed() {
    if (isLiving && pushManager.getPushEngine() != null) {
      long actualVideoSpeed = 0;
      long curTime = System.currentTimeMillis();
      long curSize = pushManager.getPushEngine().getTransmitSize();
      if (recordTime != 0) {
        // The speed is the size difference divided by the elapsed milliseconds. The first tick
        // only records a baseline and shows 0; a later tick with 500000 more over 1000 ms shows
        // 500 K/s.
        actualVideoSpeed = (curSize - uploadedSize) / (curTime - recordTime);
      }
      recordTime = curTime;
      uploadedSize = curSize;
      transmitSpeed.setText(Long.toString(actualVideoSpeed) + "  K/s");
    }
  }

  @Override public void onTime(Timer timer) {
    updateSpeed();
  }

  /**
   * When live, confirming sends the stop event and stopBroadcast before finishing; otherwise the
   * screen just closes.
   */
  public void clickExit(View v) {
    if (isLiving) {
      AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
          "Stop live?").setNegativeButton(getString(R.string.common_cancel), null)
          .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              GAUtil.sendEvents(getApplication(), Category.Broadcast, Action.STOP);
              client.stopBroadcast();
              CameraLiveActivity.this.finish();
            }
          })
          .create();
      dialog.show();
    } else {
      finish();
    }
  }

  /**
   * Shares plain text built from the nickname and the user's id through the system chooser.
   */
  public void clickShare(View v) {
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT,
        mUserInfo.getNickname() + " - " + "Broadcast your stuff! http://www.live-host.example/stream?v="
            + mUserInfo.getId());
    startActivity(Intent.createChooser(share, "Complete action using"));
  }

  /**
   * Toggles between the front and back camera. Switching to front clears the torch flag and sets a
   * vertical flip on an existing engine; switching to back sets no flip.
   */
  public void clickCamera(View v) {
    int nowCamera = curCameraId;

    if (cameraType.equals(SpinnerContext.BACK_CAMERA)) {
      cameraType = SpinnerContext.FRONT_CAMERA;
      lightOpened = false;
      liveLight.setImageResource(R.mipmap.live_light_off);
      curCameraId = frontCameraId;
      if (pushManager.getPushEngine() != null) {
        pushManager.getPushEngine().setVideoFlip(PushParam.PUSH_VIDEO_FLIP_VERTICAL);
      }
    } else {
      cameraType = SpinnerContext.BACK_CAMERA;
      liveLight.setImageResource(R.mipmap.live_light_on);
      curCameraId = backCameraId;
      if (pushManager.getPushEngine() != null) {
        pushManager.getPushEngine().setVideoFlip(PushParam.PUSH_VIDEO_FLIP_NONE);
      }
    }

    // The camera is reopened only when the id actually changed and a preview engine exists.
    if (nowCamera != curCameraId && null != mPreviewEngine) {
      initCamera();
    }
  }

  int callPreEnCount = 0;
  private PreviewEngine mPreviewEngine = null;

  /**
   * Does nothing on the front camera; otherwise it toggles lightOpened and reopens the camera so
   * the new flash mode takes effect.
   */
  public void clickLight(View v) {
    if (!cameraType.equals(SpinnerContext.FRONT_CAMERA)) {
      lightOpened = !lightOpened;
      initCamera();
    }
  }

  public void clickSetting(View v) {
    if (liveSettingLayout.getVisibility() == View.GONE) {
      liveSettingLayout.setVisibility(View.VISIBLE);
    } else {
      liveSettingLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Engine transfer total at the moment the stream started, set in startPush.
   */
  private long startTransmitSize = 0;
  /**
   * Size and time of the previous speed sample; recordTime 0 means there is no sample yet.
   */
  private long uploadedSize = 0;
  private long recordTime = 0;
  /**
   * Ids the user follows: showUserDialog reads it to choose between Follow and Unfollow, and the
   * follow buttons update it.
   */
  private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<Integer>());
  /**
   * Chat items shown by msgAdapter, filled by socket messages and by mHandler.
   */
  private List<DisplayMessage> msgs = new ArrayList<DisplayMessage>();
  private LiveMessageAdapter msgAdapter;
  /**
   * Gifts shown in the gift panel, emptied when the panel hides.
   */
  private List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
  private LiveGiftAdapter giftAdapter;
  private List<UserInfo> onlineUsers = new ArrayList<UserInfo>();
  private LiveUserAdapter onlineUserAdapter;

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back while live asks for confirmation; any other key, or back when not live, gets the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && isLiving) {
      AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
          "Stop live?").setNegativeButton(getString(R.string.common_cancel), null)
          .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              client.stopBroadcast();
              CameraLiveActivity.this.finish();
            }
          })
          .create();
      dialog.show();
      // The key is taken here, so the screen stays until the dialog is answered.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * The dialog is hidden first and shown again only once this user's details have loaded.
   */
  @Override public void onClickOnlineUser(UserInfo userInfo) {
    liveUserDialog.setVisibility(View.GONE);
    showUserDialog(userInfo.getId());
  }

  private void showUserDialog(final Integer userId) {
    compositeSubscription.add(HttpApi.getInstance()
        .getService()
        .queryUser(userId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
          @Override public void call(QueryResp<List<UserInfo>> resp) {
            if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
              UserInfo ui = resp.getRecord().get(0);
              liveDialogName.setText(ui.getNickname());
              ImageUtil.loadImageByUrl(liveDialogAvatar,
                  ImageUtil.head(CameraLiveActivity.this, ui.getHeadimg(), ui.getId(), "A"));
              liveDialogUserid.setText(userId + "");
              ImageUtil.loadImageByUrl(dialogUserLevel,
                  ImageUtil.userLvl(CameraLiveActivity.this, ui.getLevel()));
              dialogUserDesc.setText(ui.getComment());
              dialogFollowCount.setText(ui.getConcern() + "");
              dialogFansCount.setText(ui.getFans() + "");
              if (followedIds.contains(userId)) {
                liveDialogFollow.setVisibility(View.GONE);
                liveDialogUnfollow.setVisibility(View.VISIBLE);
              } else {
                liveDialogFollow.setVisibility(View.VISIBLE);
                liveDialogUnfollow.setVisibility(View.GONE);
              }
              // The loaded user is stored as tag 21 on the three buttons, so onClick can read it
              // back from whichever view was clicked.
              TagHelper.setTag(liveDialogProfile, 21, ui);
              TagHelper.setTag(liveDialogFollow, 21, ui);
              TagHelper.setTag(liveDialogUnfollow, 21, ui);
              liveUserDialog.setVisibility(View.VISIBLE);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            Logger.e("", throwable);
            // On failure the Retry action repeats the same query for the same id.
            Snackbar.make(rfl, "System error, please try again later!", Snackbar.LENGTH_SHORT)
                .setAction("Retry", new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    showUserDialog(userId);
                  }
                })
                .show();
          }
        }));
  }

  /**
   * What 0, sent by the tap on the chat row, focuses the input and forces the soft keyboard open;
   * other codes do nothing.
   */
  @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0:
          liveChatEt.requestFocus();
          liveChatEt.setFocusable(true);
          InputMethodManager imm =
              (InputMethodManager) CameraLiveActivity.this.getSystemService(INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
          break;
        default:
          break;
      }
    }
  };
  /**
   * Given to PushManager; what 1 carries a String that is appended to the chat as an AppMessage.
   */
  Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          AppMessage appMessage = new AppMessage();
          appMessage.setContent((String) msg.obj);
          msgs.add(appMessage);
          msgAdapter.notifyItemInserted(msgs.size() - 1);
          if (msgRv != null) {
            msgRv.smoothScrollToPosition(msgs.size());
          }
          break;
        default:
          break;
      }
    }
  };

  @OnClick({ R.id.live_dialog_follow, R.id.live_chat_send_btn, R.id.live_chat_tv, R.id.live_dialog_unfollow,
      R.id.live_user_dialog_bg_btn, R.id.live_dialog_close, R.id.live_dialog_profile })
  public void onClick(View view) {
    // Tag 21 is set only on the dialog's profile, follow and unfollow views; for the other ids ui
    // is null, and only those three cases read it.
    final UserInfo ui = (UserInfo) TagHelper.getTag(view, 21);
    switch (view.getId()) {
      case R.id.live_dialog_follow:
        compositeSubscription.add(HttpApi.getInstance()
            .getService()
            .follow(ui.getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SimpResp<Integer>>() {
              @Override public void call(SimpResp<Integer> resp) {
                Snackbar.make(rfl, resp.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                if (resp.isSucc()) {
                  followedIds.add(ui.getId());
                  // The fan count is updated locally from the shown text, e.g. 12 becomes 13,
                  // without reloading the user.
                  dialogFansCount.setText(
                      (Integer.parseInt(dialogFansCount.getText().toString().trim()) + 1) + "");
                  liveDialogFollow.setVisibility(View.GONE);
                  liveDialogUnfollow.setVisibility(View.VISIBLE);
                }
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                Logger.e("", throwable);
                Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
              }
            }));
        break;
      case R.id.live_dialog_unfollow:
        compositeSubscription.add(HttpApi.getInstance()
            .getService()
            .unfollow(ui.getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<SimpResp<Integer>>() {
              @Override public void call(SimpResp<Integer> resp) {
                Snackbar.make(rfl, resp.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
                if (resp.isSucc()) {
                  // On success the shown fan count drops by one, e.g. 13 becomes 12, and the two
                  // buttons swap back.
                  followedIds.remove(ui.getId());
                  dialogFansCount.setText(
                      (Integer.parseInt(dialogFansCount.getText().toString().trim()) - 1) + "");
                  liveDialogFollow.setVisibility(View.VISIBLE);
                  liveDialogUnfollow.setVisibility(View.GONE);
                }
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                Logger.e("", throwable);
                Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
              }
            }));
        break;
      case R.id.live_dialog_close:
      case R.id.live_user_dialog_bg_btn:
        liveUserDialog.setVisibility(View.GONE);
        break;
      case R.id.live_dialog_profile:
        Intent intent = new Intent(this, UserInfoActivity.class);
        intent.putExtra("intent_extra_userid", ui.getId());
        startActivity(intent);
        break;
      case R.id.live_chat_tv:
        liveChatLayout.setVisibility(View.VISIBLE);
        liveChatClickLayout.setVisibility(View.GONE);
        handler.sendEmptyMessage(0);
        break;
      case R.id.live_chat_send_btn:
        GAUtil.sendEvents(getApplication(), Category.Message, Action.CLICK);
        String text = liveChatEt.getText().toString();
        // Empty text is ignored and the input stays open. Otherwise the text is sent with the
        // user's id and -1, the input is cleared and hidden, and the keyboard closes.
        if (!text.equals("")) {
          client.sendMulticastText(mUserInfo.getId(), -1, text);
          liveChatLayout.setVisibility(View.GONE);
          liveChatClickLayout.setVisibility(View.VISIBLE);
          liveChatEt.setText("");
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        break;
    }
  }


  /**
   * The push engine is attached to the preview before the stream starts. startBroadcast sends "1"
   * for landscape and "2" for portrait. isLiving turns true only after startEngine succeeds; when
   * it fails the show is stopped again. Any failure shows a dialog that closes the screen.
   */
  private void startPush() {
    Logger.d("startPush...");

    try {
      mPreviewEngine.setPushEngine(pushManager.getPushEngine());
      pushManager.showMessage("Start connecting...\n", true);
      if (mSetting != null && "Horizontal".equals(mSetting.get("live_orientation"))) {
        client.startBroadcast("1");
      } else {
        client.startBroadcast("2");
      }

      if (pushManager.startEngine(pushUrl) == false) {
        Logger.d("sdk startEngine return false ...");
        client.stopBroadcast();
        AlertDialog ad = new AlertDialog.Builder(this)
            .setMessage("Start broadcast failed, please try again later!")
            .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                finish();
              }
            })
            .create();
        ad.show();
      } else {
        isLiving = true;
        // This total is the baseline for the stream's transfer.
        startTransmitSize = pushManager.getPushEngine().getTransmitSize();
      }
    } catch (Exception ex) {
      Logger.e("", ex);
      AlertDialog ad = new AlertDialog.Builder(this)
          .setMessage("System error, please try again later!")
          .setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
              finish();
            }
          })
          .create();
      ad.show();
    }
  }

  /**
   * Set only from the fetchLiveUrl reply and passed to startEngine.
   */
  private String pushUrl;
}
