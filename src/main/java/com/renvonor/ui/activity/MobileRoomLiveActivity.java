/*
 * Runs a portrait live room: it plays the room's stream, shows chat, entry, gift and notice
 * messages pushed over a socket, and lists online viewers. A logged-in user can chat, send gifts,
 * and follow or unfollow people from a profile card. onCreate builds the player and three list
 * adapters, then initSocket opens a CometClient whose one wildcard receiver routes each message
 * type to the message list, the gift strip, the player or the viewer list. onPause stops playback
 * and closes the socket three minutes later unless onResume comes first, and onResume reconnects
 * when the client was dropped. Actions that need a user send a guest to the login screen with
 * request code 10, and a successful login reloads follows and rebuilds the socket.
 */
package com.renvonor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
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

import com.galmeto.meshow.room.videoplayer.VideoPlayer;
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MainActivity;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.videoplayer.Global;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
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

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the player, surface, online-list and gift-panel callbacks itself, so each of those
 * components calls straight back into this activity.
 */
public class MobileRoomLiveActivity extends BaseActivity implements VideoPlayer.VideoPlayListener
		, PlaySurface.OnLiveLoadCompleteListener
		, LiveUserAdapter.OnClickOnlineUserListener
		, MobileRoomGiftView.OnSendGiftListener
		, MobileRoomGiftView.OnClickGiftViewBackgroundListener {
	static {
        // Loads the named native library once, when the class is first initialised, so it is
        // present before any instance creates its player.
        System.loadLibrary("KKTVEngine");
    }

	/**
	 * These bound views are used right after super.onCreate, so they must already be bound by the
	 * time onCreate reaches them.
	 */
	@Bind(R.id.mobile_room_play)
	PlaySurface playSurface;
	@Bind(R.id.mobile_room_bg)
	ImageView roomBg;
	@Bind(R.id.mobile_room_bg2)
	ImageView roomBg2;
	@Bind(R.id.mobile_room_no_live)
	TextView roomNoLive;
	@Bind(R.id.mobile_room_messages)
	RecyclerView msgRv;
	@Bind(R.id.mobile_room_talent_image)
	CircleImageView talentImage;
	@Bind(R.id.mobile_room_talent_name)
	TextView talentName;
	@Bind(R.id.mobile_room_online_number)
	TextView roomOnlineTx;
	@Bind(R.id.mobile_room_online)
	RecyclerView roomOnlineRv;
	@Bind(R.id.mobile_room_dialog_name)
	TextView liveDialogName;
	@Bind(R.id.mobile_room_dialog_userid)
	TextView liveDialogUserid;
	@Bind(R.id.mobile_room_dialog_profile)
	TextView liveDialogProfile;
	@Bind(R.id.mobile_room_dialog_avatar)
	CircleImageView liveDialogAvatar;
	@Bind(R.id.mobile_room_dialog_user_desc)
	TextView dialogUserDesc;
	@Bind(R.id.mobile_room_dialog_follow_count)
	TextView dialogFollowCount;
	@Bind(R.id.mobile_room_dialog_fans_count)
	TextView dialogFansCount;
	@Bind(R.id.mobile_room_dialog_follow)
	TextView liveDialogFollow;
	@Bind(R.id.mobile_room_dialog_unfollow)
	TextView liveDialogUnfollow;
	@Bind(R.id.mobile_room_user_dialog)
	RelativeLayout liveUserDialog;
	@Bind(R.id.mobile_room_chat_et)
	EditText liveChatEt;
	@Bind(R.id.mobile_room_chat_layout)
	LinearLayout liveChatLayout;
	@Bind(R.id.mobile_room_chat_click_layout)
	LinearLayout liveChatClickLayout;
	@Bind(R.id.mobile_room_gift_layout)
	LinearLayout liveGiftLy;
	@Bind(R.id.mobile_room_msg_rl)
	RelativeLayout liveMsgLy;
	@Bind(R.id.mobile_room_gift_rv)
	RecyclerView giftRv;
	@Bind(R.id.mobile_room_dialog_user_level)
	ImageView dialogUserLevel;
	@Bind(R.id.mobile_room_chat_msg_layout)
	FrameLayout bottomOprLayout;
	@Bind(R.id.mobile_room_gift_view)
	MobileRoomGiftView mobileRoomGiftView;
	/**
	 * Root layout, found by hand rather than bound. Its measure and resize callbacks are how
	 * keyboard opening and closing is detected.
	 */
	ResizeFrameLayout rfl;

	/**
	 * Root height from the first measure that reports a non-zero height, used as the
	 * keyboard-closed height. 0 means not measured yet.
	 */
	int rflHeight = 0;
	/**
	 * For example, rflHeight 1800 and a resize to height 1100 sets this true.
	 */
	boolean isKeyboardOpened = false;

	private UserInfo mUserInfo;
	/**
	 * Sum of totalPrice for gifts sent but not yet echoed back by the socket. Example: gifts
	 * paying 100 and 50 give 150, and the first own Gift echo subtracts all 150 from the cached
	 * balance and resets this to 0.
	 */
	private int giftMoney = 0;
	/**
	 * Followed user ids, used to choose Follow or Unfollow on the profile card. Filled by
	 * loadFollowed and changed by successful follow and unfollow responses.
	 */
	private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Read from the intent extra and used without a null check in onCreate, so callers must always
	 * supply the extra.
	 */
	private RoomInfo mRoomInfo;
	/**
	 * Set to null when the pause timer closes the connection. onResume uses that null to decide to
	 * reconnect.
	 */
	private CometClient client;
	private VideoPlayer mPlayer;

	private LiveMessageAdapter msgAdapter;
	/**
	 * Backing list of the chat adapter. Nothing here removes entries, so it grows for the life of
	 * the screen.
	 */
	private List<DisplayMessage> msgs = new ArrayList<>();
	/**
	 * Backing list of the gift strip, emptied by mRunnable when the strip fades.
	 */
	private List<Gift> gifts = Collections.synchronizedList(new ArrayList<Gift>());
	private LiveGiftAdapter giftAdapter;
	/**
	 * Rebuilt from scratch on each UserPublish message.
	 */
	private List<UserInfo> onlineUsers = new ArrayList<>();
	private LiveUserAdapter onlineUserAdapter;
	/**
	 * Last URL from a live Video message. The reload button in onStreamLoadFailed reuses it.
	 */
	private String url;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_mobile_room;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before the content view is set, so both window calls
		// precede super.onCreate.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Shared static values in Global, filled before the player is created. onDestroy resets
		// only the video size values.
		Global.liveType = 1;
		Global.windowsWidth = PhoneUtil.getWindowWidth(this);
		Global.windowsHeight = PhoneUtil.getWindowHeight(this);
		mRoomInfo = (RoomInfo) getIntent().getSerializableExtra("intent_extra_roominfo");
		mUserInfo = SPUtil.getUserLoginInfo(this);

		// The surface listener is attached before the player takes the surface, so load completion
		// reaches onLiveLoadComplete.
		playSurface.setLiveLoadCompleteListener(this);
		mPlayer = new VideoPlayer(playSurface, this, false);
		mPlayer.setVideoPlayListener(this);

		msgAdapter = new LiveMessageAdapter(this, msgs);
		msgRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		msgRv.setAdapter(msgAdapter);
		giftAdapter = new LiveGiftAdapter(this, gifts);
		giftRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		giftRv.setAdapter(giftAdapter);
		// Passes this as the click listener, so a tap on a viewer leads to onClickOnlineUser.
		onlineUserAdapter = new LiveUserAdapter(this, onlineUsers, this);
		roomOnlineRv.setAdapter(onlineUserAdapter);

		mobileRoomGiftView.setSendGiftListener(this);
		mobileRoomGiftView.setOnClickGiftViewBackgroundListener(this);

		rfl = (ResizeFrameLayout) findViewById(R.id.mobile_room_layout);
		// Records the height only while rflHeight is 0. Later measures, including ones taken with
		// the keyboard up, cannot change the stored keyboard-closed height.
		rfl.setOnMeasureEndListener(new ResizeFrameLayout.OnMeasureEndListener() {
			@Override
			public void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec) {
				if (rflHeight == 0) {
					rflHeight = rfl.getHeight();
				}
			}
		});

		rfl.setOnResizeListener(new ResizeFrameLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				Logger.d("onResize w=" + w + ",h=" + h + "," + "oldw=" + oldw + ",oldh=" + oldh);
				isKeyboardOpened = false;
				// A positive height below the recorded one counts as keyboard open: rflHeight 1800
				// and h 1100 means open. Any other resize, such as growing back to 1800, counts as
				// closed and swaps the input row back for the tap-to-chat row.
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

		// Stretches the surface to the full window height. It also places the gift strip 120 dp
		// from the top and gives the message area 160 dp, converted to pixels for this screen.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playSurface.getLayoutParams();
		params.height = PhoneUtil.getWindowHeight(this);
		playSurface.setLayoutParams(params);
		RelativeLayout.LayoutParams giftParams = (RelativeLayout.LayoutParams) liveGiftLy.getLayoutParams();
		giftParams.topMargin = UnitUtil.dip2px(MobileRoomLiveActivity.this, 120);
		liveGiftLy.setLayoutParams(giftParams);
		RelativeLayout.LayoutParams msgParams = (RelativeLayout.LayoutParams) liveMsgLy.getLayoutParams();
		msgParams.height = UnitUtil.dip2px(MobileRoomLiveActivity.this, 160);
		liveMsgLy.setLayoutParams(msgParams);

		// The socket starts before the header is filled in. Incoming messages only touch the
		// message, gift, player and viewer views, which are all ready by this point.
		initSocket();

		talentName.setText(mRoomInfo.getNickname());
		// Builds the same head image with "A" for the avatar and with "C" for both backgrounds.
		ImageUtil.loadImageByUrl(talentImage, ImageUtil.head(this, mRoomInfo.getHeadimg(), mRoomInfo.getId(), "A"));
		ImageUtil.loadImageByUrl(roomBg, ImageUtil.head(this, mRoomInfo.getHeadimg(), mRoomInfo.getId(), "C"));
		ImageUtil.loadImageByUrl(roomBg2, ImageUtil.head(this, mRoomInfo.getHeadimg(), mRoomInfo.getId(), "C"));
		loadFollowed();
	}

	/**
	 * Clears the cached follows first, so every user shows Follow until the response arrives, and
	 * always for a guest. Followed ids are appended only on a successful response with a non-empty
	 * list. A failure just logs and leaves the list empty.
	 */
	private void loadFollowed() {
		followedIds.clear();
		if (mUserInfo != null) {
			// The query runs on the io scheduler and delivers on the main thread. It is registered
			// in the base class's compositeSubscription.
			compositeSubscription.add(HttpApi.getInstance().getService()
					.queryFollowedOrWatched(-1, 0, 0, mUserInfo.getId(), 1)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
						@Override
						public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
							if (resp.isSucc()) {
								if (resp.getRecord() != null) {
									if (resp.getRecord().getFollowed() != null && !resp.getRecord().getFollowed().isEmpty()) {
										for (Integer talentId : resp.getRecord().getFollowed()) {
											followedIds.add(talentId);
										}
									}
								}
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Logger.e("", throwable);
						}
					}));
		}
	}

	/**
	 * Replaces any existing connection: the old client is closed before a new one is built. A
	 * guest connects with user id 0 and an empty auth code. Called from onCreate, from onResume
	 * after the pause timer dropped the client, and after a successful login.
	 */
	private void initSocket() {
		if (client != null) {
			client.close();
		}
		client = null;
		mUserInfo = SPUtil.getUserLoginInfo(this);

		client = new CometClient(getString(R.string.comet_host), mRoomInfo.getId(), mUserInfo != null ? mUserInfo.getId() : 0
				, mUserInfo != null ? mUserInfo.getAuthCode() : "", PhoneUtil.getPortalType(this));

		// A single wildcard receiver handles every message type and returns at once after the
		// activity is destroyed. Types not matched below are only logged.
		client.registerReceiver("*", new MessageReceiver<net.priralix.socket.message.Message>() {
			@Override
			public void receive(net.priralix.socket.message.Message msg) {
				if (isDestroy) {
					return;
				}
				Logger.d("textMsg=" + msg.getMsgType());
				// Login info is re-read on every message, so the own-gift check below sees the
				// current user and balance.
				mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
				if (msg instanceof Text) {
					final Text textMsg = (Text) msg;
					// Text, Enter, Gift and listed Notices follow one pattern: append to msgs,
					// notify only the new last row, then scroll to the end.
					msgs.add(textMsg);
					msgAdapter.notifyItemInserted(msgs.size() - 1);
					msgRv.smoothScrollToPosition(msgs.size());
				} else if (msg instanceof Enter) {
					final Enter enterMsg = (Enter) msg;
					msgs.add(enterMsg);
					msgAdapter.notifyItemInserted(msgs.size() - 1);
					msgRv.smoothScrollToPosition(msgs.size());
				} else if (msg instanceof Video) {
					final Video videoMsg = (Video) msg;
					// A live message with a non-blank URL starts playback and hides the no-live
					// text. A blank URL only swaps the views, while a non-live message also tears
					// down the player.
					if (videoMsg.isLive()) {
						url = videoMsg.getUrl();
						Logger.d("room url：" + url);
						if (StringUtils.isBlank(url)) {
							playSurface.setVisibility(View.GONE);
							roomNoLive.setVisibility(View.VISIBLE);
						} else {
							playSurface.setVisibility(View.VISIBLE);
							mPlayer.setVideoSource(url);
							roomNoLive.setVisibility(View.GONE);
						}
					} else {
						playSurface.setVisibility(View.GONE);
						mPlayer.onDestroy(isFinishing());
						roomNoLive.setVisibility(View.VISIBLE);
					}
				} else if (msg instanceof Gift) {
					final Gift gift = (Gift) msg;
					msgs.add(gift);
					msgAdapter.notifyItemInserted(msgs.size() - 1);
					msgRv.smoothScrollToPosition(msgs.size());

					// Each gift is also added to the gift strip, which is made visible until its
					// fade runs.
					gifts.add(gift);
					giftAdapter.notifyDataSetChanged();
					giftRv.smoothScrollToPosition(gifts.size());
					liveGiftLy.setVisibility(View.VISIBLE);
					//动画
					Handler handler = (Handler) TagHelper.getTag(liveGiftLy, 3);
					if (handler == null) {
						handler = new Handler();
					} else {
						handler.removeCallbacks(mRunnable);
					}
					handler.postDelayed(mRunnable, 5 * 1000);
					TagHelper.setTag(liveGiftLy, 3, handler);

					// Only the echo of the user's own gift charges the cached balance, by
					// everything queued in giftMoney. The new balance is then saved back through
					// SPUtil.
					if (mUserInfo != null && gift.getFromUser().equals(mUserInfo.getId())) {
						mUserInfo.setMoney(mUserInfo.getMoney() - giftMoney);
						SPUtil.saveUserLoginInfo(MobileRoomLiveActivity.this, mUserInfo);
						giftMoney = 0;
					}
				} else if (msg instanceof Notice) {
					final Notice notice = (Notice) msg;
					switch (notice.getType()) {
						// Type 1 is always listed. Event type 1 stops there. Any other event type
						// also opens a mute dialog whose VIP button opens MainActivity with the
						// VIP extra and whose Cancel does nothing.
						case 1:
							msgs.add(notice);
							msgAdapter.notifyItemInserted(msgs.size() - 1);
							msgRv.smoothScrollToPosition(msgs.size());
							// Both branches end in break, so type 1 never falls through into type
							// 2.
							if (1 == notice.getEventType()) {
								break;
							} else {
								AlertDialog ad = new AlertDialog.Builder(MobileRoomLiveActivity.this)
										.setMessage("You have been muted, become a VIP member, can protect from mute.")
										.setPositiveButton(R.string.become_vip, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												Intent intent = new Intent(MobileRoomLiveActivity.this, MainActivity.class);
												intent.putExtra("intent_extra_vip", true);
												startActivity(intent);
											}
										}).setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

											}
										}).create();
								ad.setCancelable(true);
								ad.show();
								break;
							}
						// Type 2 with event type 1 is only listed, like a plain message. Every
						// other type 2 notice opens a dialog instead of being listed.
						case 2:
							if (1 == notice.getEventType()) {
								msgs.add(notice);
								msgAdapter.notifyItemInserted(msgs.size() - 1);
								msgRv.smoothScrollToPosition(msgs.size());
								break;
							}

							// With no description, a default boot text offers VIP, and its Cancel
							// closes the room. With a description, that text is shown and its OK
							// closes the room.
							if (StringUtils.isEmpty(notice.getDesc())) {
								AlertDialog ad = new AlertDialog.Builder(MobileRoomLiveActivity.this)
										.setMessage("You have been booted out, become a VIP member, can protect from booting.")
										.setPositiveButton(R.string.become_vip, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												Intent intent = new Intent(MobileRoomLiveActivity.this, MainActivity.class);
												intent.putExtra("intent_extra_vip", true);
												startActivity(intent);
											}
										}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										}).create();
								ad.show();
							} else {
								AlertDialog ad = new AlertDialog.Builder(MobileRoomLiveActivity.this)
										.setMessage(notice.getDesc())
										.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												finish();
											}
										}).create();
								ad.show();
							}
							break;
						// Types 3, 4 and 5 share one dialog showing the description.
						// setCancelable(false) means only its OK button dismisses it; other types
						// are ignored.
						case 3:
						case 4:
						case 5:
							AlertDialog alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
									.setMessage(notice.getDesc())
									.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
										}
									}).create();
							alertDialog.setCancelable(false);
							alertDialog.show();
							break;
					}
				} else if (msg instanceof UserPublish) {
					final UserPublish pub = (UserPublish) msg;
					// The count shown comes from totalCount, not from the size of the user list
					// built below.
					roomOnlineTx.setText("" + pub.getContent().getTotalCount());
					ArrayList<net.priralix.socket.bean.UserInfo> result = pub.getContent().getUsers();
					onlineUsers.clear();
					// Each socket user bean is copied into an app UserInfo with only id, nickname,
					// head image and level. onClickOnlineUser needs only the id.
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

	/**
	 * Resets the shared video size statics to 0 and releases the player and the socket. It then
	 * nulls them along with playSurface and the static VideoPlayer.current.
	 */
	@Override
	protected void onDestroy() {
		Logger.d("Activity destroy...");
		super.onDestroy();
		Global.landscapeVideoHeight = 0;
		Global.landscapeVideoWidth = 0;
		Global.portraitVideoHeight = 0;
		Global.portraitVideoWidth = 0;
		mPlayer.onDestroy(isFinishing());
		if (client != null) {
			client.close();
		}
		client = null;
		mPlayer = null;
		playSurface = null;
		VideoPlayer.current = null;
	}

	/**
	 * A new handler and runnable are made on every onPause. onResume cancels the close through
	 * these fields.
	 */
	Handler delayFinishHandler;
	Runnable delayFinishRunnable;

	/**
	 * Stops playback at once but keeps the socket open for 3 * 60 * 1000 = 180000 ms. If onResume
	 * does not come first, the runnable closes the client and nulls it, which makes the next
	 * onResume reconnect.
	 */
	@Override
	protected void onPause() {
		Logger.d("Activity pause...");
		super.onPause();
		mPlayer.onDestroy(isFinishing());
		delayFinishHandler = new Handler();
		delayFinishRunnable = new Runnable() {
			@Override
			public void run() {
				Logger.d("delayFinishRunnable...");
				if (client != null) {
					client.close();
					client = null;
				}
			}
		};
		delayFinishHandler.postDelayed(delayFinishRunnable, 3 * 60 * 1000);
	}

	@Override
	protected void onResume() {
		Logger.d("Activity resume...");
		// The pending close is cancelled before anything else, so a quick return keeps the same
		// connection.
		if (delayFinishHandler != null && delayFinishRunnable != null) {
			delayFinishHandler.removeCallbacks(delayFinishRunnable);
		}
		super.onResume();
		GAUtil.sendScreen(getApplication(), "Room");

		// Returning always closes an open gift panel and restores the overlays it had hidden.
		if (mobileRoomGiftView.getVisibility() == View.VISIBLE) {
			mobileRoomGiftView.hidden();
		}

		liveGiftLy.setVisibility(View.VISIBLE);
		liveMsgLy.setVisibility(View.VISIBLE);
		bottomOprLayout.setVisibility(View.VISIBLE);


		// With no client, the socket is rebuilt, and the player is not restarted here; only a live
		// Video message calls setVideoSource. With a client, playback restarts and the panel's
		// balance is refreshed from SPUtil.
		if (client == null) {
			initSocket();
		} else {
			mPlayer.startPlayIfStopped();
			mUserInfo = SPUtil.getUserLoginInfo(this);
			if (mUserInfo != null && mobileRoomGiftView != null) {
				mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the login screen started from onClick and sendGift. On success,
		// follows are reloaded and the socket is rebuilt so it carries the new user id and auth
		// code.
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				mUserInfo = SPUtil.getUserLoginInfo(this);
				loadFollowed();
				Logger.d("login success...");
				initSocket();
			}
		}
	}

	/**
	 * Called by the surface once the stream is showing. Only roomBg2 is hidden; roomBg stays.
	 */
	@Override
	public void onLiveLoadComplete() {
		Logger.d("onLiveLoadComplete...");
		roomBg2.setVisibility(View.GONE);
	}

	/**
	 * The raw state code is shown in a toast without being mapped to text.
	 */
	@Override
	public void notifyNetworkState(int rtmpState) {
		Logger.d("notifyNetworkState : " + rtmpState);
		String desc = "Network: " + rtmpState;
		ToastHelper.showToast(this, desc);
	}

	@Override
	public void onBuffLoading() {
		Logger.d("onBuffLoading...");
	}

	@Override
	public void onLoadingComplete() {
		Logger.d("onLoadingComplete...");
	}

	/**
	 * Skipped after destroy. Reload destroys the player with true and builds a new one on the same
	 * surface with the last url, while Cancel finishes the activity.
	 */
	@Override
	public void onStreamLoadFailed() {
		Logger.e("onStreamLoadFailed  ");
		if (!isDestroy) {
			GAUtil.sendEvents(getApplication(), Category.Error, Action.STREAM_FAILED);
			AlertDialog ad = new AlertDialog.Builder(this).setMessage("Video load failed, reload?")
					.setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							mPlayer.onDestroy(true);
							mPlayer = new VideoPlayer(playSurface, MobileRoomLiveActivity.this, false);
							mPlayer.setVideoPlayListener(MobileRoomLiveActivity.this);
							mPlayer.setVideoSource(url);
						}
					}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			ad.show();
		}
	}

	/**
	 * Hides any open card first, so it only reappears once the new user's query succeeds.
	 */
	@Override
	public void onClickOnlineUser(UserInfo userInfo) {
		liveUserDialog.setVisibility(View.GONE);
		showUserDialog(userInfo.getId());
	}

	/**
	 * Queries one user and, on a non-empty success, fills the card and chooses Follow or Unfollow
	 * from followedIds. It tags the profile, follow and unfollow views with the UserInfo under key
	 * 21, which onClick reads back. An empty or failed response shows nothing, and an error offers
	 * Retry, which repeats the same call.
	 */
	private void showUserDialog(final Integer userId) {
		compositeSubscription.add(HttpApi.getInstance().getService()
				.queryUser(userId).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<QueryResp<List<UserInfo>>>() {
					@Override
					public void call(QueryResp<List<UserInfo>> resp) {
						if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
							UserInfo ui = resp.getRecord().get(0);
							liveDialogName.setText(ui.getNickname());
							ImageUtil.loadImageByUrl(liveDialogAvatar, ImageUtil.head(MobileRoomLiveActivity.this, ui.getHeadimg(), ui.getId(), "A"));
							liveDialogUserid.setText(String.valueOf(userId));

							ImageUtil.loadImageByUrl(dialogUserLevel, ImageUtil.userLvl(MobileRoomLiveActivity.this, ui.getLevel()));
							dialogUserDesc.setText(ui.getComment());
							dialogFollowCount.setText("" + ui.getConcern());
							dialogFansCount.setText("" + ui.getFans());
							if (followedIds.contains(userId)) {
								liveDialogFollow.setVisibility(View.GONE);
								liveDialogUnfollow.setVisibility(View.VISIBLE);
							} else {
								liveDialogFollow.setVisibility(View.VISIBLE);
								liveDialogUnfollow.setVisibility(View.GONE);
							}
							TagHelper.setTag(liveDialogProfile, 21, ui);
							TagHelper.setTag(liveDialogFollow, 21, ui);
							TagHelper.setTag(liveDialogUnfollow, 21, ui);
							liveUserDialog.setVisibility(View.VISIBLE);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						Snackbar.make(rfl, "System error, please try again later!", Snackbar.LENGTH_SHORT)
								.setAction("Retry", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										showUserDialog(userId);
									}
								})
								.show();
					}
				}));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the gift panel is open, Back only closes it and restores the overlays, returning
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mobileRoomGiftView.getVisibility() == View.VISIBLE) {
				mobileRoomGiftView.hidden();
				liveGiftLy.setVisibility(View.VISIBLE);
				liveMsgLy.setVisibility(View.VISIBLE);
				bottomOprLayout.setVisibility(View.VISIBLE);
				return false;
			}
			// Otherwise the confirm dialog is shown and the key is consumed, so only Confirm
			// leaves.
			AlertDialog ad = new AlertDialog.Builder(this).setMessage("Leave this room?")
					.setNegativeButton(getString(R.string.common_cancel), null)
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			ad.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Not wired by the ViewBinder. Shows the same leave confirmation as the Back key, and only
	 * Confirm finishes.
	 */
	public void clickExit(View view) {
		AlertDialog ad = new AlertDialog.Builder(this).setMessage("Leave this room?")
				.setNegativeButton(getString(R.string.common_cancel), null)
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		ad.show();
	}

	/**
	 * Not wired by the ViewBinder. Shares plain text built from the room's nickname and id through
	 * the system chooser.
	 */
	public void clickShare(View view) {
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
		share_intent.setType("text/plain");//设置分享内容的类型

		//添加分享内容

		share_intent.putExtra(Intent.EXTRA_TEXT, mRoomInfo.getNickname() + " - Broadcast your stuff! " + "http://www.liveapp.example/stream?v=" + mRoomInfo.getId());
		share_intent = Intent.createChooser(share_intent, "Complete action using");

		startActivity(share_intent);
	}

	@OnClick({R.id.mobile_room_gift_btn, R.id.mobile_room_chat_send_btn, R.id.mobile_room_user_dialog_bg_btn, R.id.mobile_room_dialog_close
			, R.id.mobile_room_dialog_profile, R.id.mobile_room_dialog_follow, R.id.mobile_room_dialog_unfollow
			, R.id.mobile_room_chat_tv, R.id.mobile_room_fullscreen_cancel_btn})
	public void onClick(View view) {
		// Only the card's profile, follow and unfollow views carry a tag-21 UserInfo, set in
		// showUserDialog. ui is null for the other ids, and only those three cases read it.
		final UserInfo ui = (UserInfo) TagHelper.getTag(view, 21);
		mUserInfo = SPUtil.getUserLoginInfo(this);
		switch (view.getId()) {
			// Switches to RoomLiveActivity for the same room and finishes this one.
			case R.id.mobile_room_fullscreen_cancel_btn:

				Intent roomIntent = new Intent(MobileRoomLiveActivity.this, RoomLiveActivity.class);
				roomIntent.putExtra("intent_extra_roominfo", mRoomInfo);
				startActivity(roomIntent);
				finish();

				break;
			case R.id.mobile_room_chat_tv:

				// Shows the input row and asks handler to focus the field and toggle the keyboard.
				// The keyboard closing is detected later in onResize, which swaps the rows back.
				liveChatLayout.setVisibility(View.VISIBLE);
				liveChatClickLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
				break;
			// A guest is sent to login instead. Opening the panel hides the overlays with
			// INVISIBLE, which keeps their space; Back, a background tap, onResume and sendGift
			// make them visible again.
			case R.id.mobile_room_gift_btn:
				if (mUserInfo == null) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivityForResult(i, 10);
				} else {
					mobileRoomGiftView.show();
					liveGiftLy.setVisibility(View.INVISIBLE);
					liveMsgLy.setVisibility(View.INVISIBLE);
					bottomOprLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.mobile_room_chat_send_btn:
				if (mUserInfo == null) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivityForResult(i, 10);
				} else {
					GAUtil.sendEvents(getApplication(), Category.Message, Action.CLICK);
					String content = liveChatEt.getText().toString();
					// Empty text is not sent and leaves the input open. After sending, the row
					// closes, the field is cleared, and the keyboard is hidden using the send
					// button's window token.
					if (!content.equals("")) {
						client.sendMulticastText(mUserInfo.getId(), -1, content);
						liveChatLayout.setVisibility(View.GONE);
						liveChatClickLayout.setVisibility(View.VISIBLE);
						liveChatEt.setText("");

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						//隐藏输入法键盘
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
				}
				break;
			case R.id.mobile_room_user_dialog_bg_btn:
			case R.id.mobile_room_dialog_close:
				liveUserDialog.setVisibility(View.GONE);
				break;
			case R.id.mobile_room_dialog_follow:
				if (mUserInfo == null) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivityForResult(i, 10);
				} else {
					// The server's message is shown whatever the outcome. On success the id joins
					// followedIds, the displayed fan count is parsed and raised by one ("12"
					// becomes "13"), and the buttons swap.
					compositeSubscription.add(HttpApi.getInstance().getService()
							.follow(ui.getId()).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<SimpResp<Integer>>() {
								@Override
								public void call(SimpResp<Integer> resp) {
									Snackbar.make(rfl, resp.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
									if (resp.isSucc()) {
										followedIds.add(ui.getId());
										dialogFansCount.setText("" + (Integer.parseInt(dialogFansCount.getText().toString().trim()) + 1));
										liveDialogFollow.setVisibility(View.GONE);
										liveDialogUnfollow.setVisibility(View.VISIBLE);
									}
								}
							}, new Action1<Throwable>() {
								@Override
								public void call(Throwable throwable) {
									Logger.e("", throwable);
									Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
								}
							}));
				}
				break;
			case R.id.mobile_room_dialog_unfollow:
				if (mUserInfo == null) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivityForResult(i, 10);
				} else {
					// Mirrors follow: on success the id leaves followedIds, the count drops by one
					// ("13" becomes "12"), and Follow returns.
					compositeSubscription.add(HttpApi.getInstance().getService()
							.unfollow(ui.getId()).subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<SimpResp<Integer>>() {
								@Override
								public void call(SimpResp<Integer> resp) {
									Snackbar.make(rfl, resp.getReturnMsg(), Snackbar.LENGTH_SHORT).show();
									if (resp.isSucc()) {
										followedIds.remove(ui.getId());
										dialogFansCount.setText("" + (Integer.parseInt(dialogFansCount.getText().toString().trim()) - 1));
										liveDialogFollow.setVisibility(View.VISIBLE);
										liveDialogUnfollow.setVisibility(View.GONE);
									}
								}
							}, new Action1<Throwable>() {
								@Override
								public void call(Throwable throwable) {
									Logger.e("", throwable);
									Snackbar.make(rfl, "Network error!", Snackbar.LENGTH_SHORT).show();
								}
							}));
				}
				break;
			case R.id.mobile_room_dialog_profile:
				// Opens the profile screen for the user tagged on the card.
				Intent i = new Intent(this, UserInfoActivity.class);
				i.putExtra("intent_extra_userid", ui.getId());
				startActivity(i);
				break;
		}
	}

	/**
	 * Main-thread handler for the chat keyboard. Sending through it runs the focus request after
	 * the current click handling returns.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					liveChatEt.requestFocus();
					liveChatEt.setFocusable(true);
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput flips the keyboard's state, so it opens the keyboard only
					// when it was closed.
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
			}
		}

	};

	/**
	 * A number below 1 is rejected before anything is sent. totalPrice is only queued in
	 * giftMoney. The cached balance drops when the socket echoes the gift back.
	 */
	@Override
	public void sendGift(int giftId, int number, int totalPrice) {
		// Login is re-read so a recent login counts. A guest goes to login, and in that branch the
		// overlays are not restored here.
		mUserInfo = SPUtil.getUserLoginInfo(this);
		if (mUserInfo == null) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivityForResult(i, 10);
		} else {
			if (number < 1) {
				ToastHelper.showToast(this, "The amount can not be less than 1!");
			} else {
				GAUtil.sendEvents(getApplication(), Category.Gift, Action.SEND_GIFT);
				// Only the gift id and count go to the server; the price stays local.
				client.sendGift(mUserInfo.getId(), mRoomInfo.getId(), giftId, number);
				giftMoney += totalPrice;
			}
			// The panel hid the overlays; they come back whether or not the gift went.
			liveGiftLy.setVisibility(View.VISIBLE);
			liveMsgLy.setVisibility(View.VISIBLE);
			bottomOprLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap outside the panel closes it and restores the overlays, the same as Back.
	 */
	@Override
	public void onClickGiftViewBackground(View view) {
		mobileRoomGiftView.hidden();
		liveGiftLy.setVisibility(View.VISIBLE);
		liveMsgLy.setVisibility(View.VISIBLE);
		bottomOprLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted five seconds after the latest gift and skipped after destroy. It fades the strip over
	 * 300 ms, hides it and empties gifts.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isDestroy) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				alphaAnimation.setDuration(300);
				liveGiftLy.startAnimation(alphaAnimation);
				liveGiftLy.setVisibility(View.GONE);
				gifts.clear();
			}
		}
	};
}
