/*
 * Runs one live room screen: a video player, a tabbed chat list, gifts, following, and muting or
 * booting users. onCreate gets the room from an intent extra or from the link's v parameter, then
 * starts loadRoomInfo over HTTP and initSocket over the comet socket. The socket receiver sorts
 * each message by type into the public or private message lists, the video source, the gift
 * banner, notice dialogs or the audience list. mSelectItem picks what the one ListView shows: 0
 * public, 1 private, 2 audience, 3 box. onPause stops the player and closes the socket three
 * minutes later unless onResume cancels that first.
 */
package com.renvonor.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galmeto.meshow.room.videoplayer.VideoPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.renvonor.adapter.BoxAdapter;
import com.renvonor.adapter.OnlineUserListAdapter;
import com.renvonor.adapter.RoomChatAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.common.receiver.NetworkReceiver;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MainActivity;
import com.renvonor.ui.view.RoomGiftLandscapeView;
import com.renvonor.ui.view.RoomGiftView;
import com.renvonor.ui.view.RoomUserInfoView;
import com.renvonor.ui.widget.BarrageView;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ResizeFrameLayout;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.videoplayer.Global;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.ParseUtil;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import com.synolia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.RespReceiver;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.ForbiddenResp;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.QueryUserResp;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the player, surface, gift panel, list, emotion panel, text watcher, user info view,
 * network receiver and user list adapter callbacks, so each of those widgets calls back into this
 * one activity.
 */
public class RoomLiveActivity extends BaseActivity implements VideoPlayer.VideoPlayListener,
        PlaySurface.OnLiveLoadCompleteListener, RoomGiftLandscapeView.OnSendGiftListener, RoomGiftView.OnSendGiftListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, EmotionView.EmotionViewListener, TextWatcher,
        RoomUserInfoView.RoomUserInfoViewListener, NetworkReceiver.NetEventHandle, OnlineUserListAdapter.OnUserMenuClickListener {

    @Bind(R.id.live_lv)
    ListView mListView;
    @Bind(R.id.room_live_giveview)
    RoomGiftView mGiveView;
    @Bind(R.id.live_chat_edt)
    EditText mInputEdt;
    @Bind(R.id.live_bottom_operate_view)
    LinearLayout mBottomOperateLlay;
    @Bind(R.id.live_chat_input_view)
    LinearLayout mChatInputLlay;
    @Bind(R.id.live_select_imgv)
    ImageView mMoveSelectImgv;

    //user count
    @Bind(R.id.room_live_user_count)
    TextView mUserCountTv;

    // follower count
    @Bind(R.id.room_follow_count)
    TextView mFanCountTv;
    @Bind(R.id.room_follow_status)
    TextView mFollowStatusTv;
    @Bind(R.id.room_follow_llay)
    LinearLayout mFollowStatusView;

    /**
     * Width of one of the four tab slots, set once in onResume as (window width minus dimen_60) /
     * 4; each tab's selector offset is a multiple of it.
     */
    private int mMenuItemWidth;
    /**
     * Current x offset of the sliding tab selector; each tab click animates from this value to the
     * new tab's offset and then stores the new offset.
     */
    private int mMoveSelectX;
    /**
     * Active tab: 0 public chat, 1 private chat, 2 audience list, 3 box list. The socket receiver
     * only scrolls the list for messages of the tab that is showing.
     */
    private int mSelectItem;

    //user online list
    private OnlineUserListAdapter mUserListAdapter;
    //public message adapter
    private RoomChatAdapter publicAdapter;
    /**
     * Backs the private tab with privateMsgs; the same ListView swaps between this, publicAdapter
     * and mUserListAdapter.
     */
    private RoomChatAdapter privateAdapter;

    @Bind(R.id.room_ldv)
    LoadingView mLoadingView;
    @Bind(R.id.room_container)
    LinearLayout roomContainer;

    @Bind(R.id.topbar_number)
    TextView lOnlineView;

    /**
     * Starts as either the intent's RoomInfo or a bare object holding only the id, and is replaced
     * by the first record returned from queryTalent.
     */
    private RoomInfo mRoomInfo;

    @Bind(R.id.play_flay)
    FrameLayout playLay;
    @Bind(R.id.gift_show_layout)
    LinearLayout giftShowLayout;
    @Bind(R.id.gift_show_img_iv)
    ImageView giftShowImg;
    @Bind(R.id.gift_show_num_tv)
    TextView giftShowNum;
    @Bind(R.id.gift_show_by_tv)
    TextView giftShowBy;
    @Bind(R.id.gift_show_to_tv)
    TextView giftShowTo;

    @Bind(R.id.top_bar_name_hd)
    TextView lNameView;
    @Bind(R.id.room_nickname_l)
    TextView lNickName;
    @Bind(R.id.room_id_l)
    TextView lId;
    @Bind(R.id.room_avatar)
    CircleImageView lAvatarView;
    @Bind(R.id.room_subscription_layout)
    RelativeLayout lFollowLayout;
    @Bind(R.id.room_subscription_icon)
    ImageView lFollowView;
    @Bind(R.id.room_subscription_txt)
    TextView lFollowCountView;
    @Bind(R.id.landscape_gifts)
    RelativeLayout lGifts;
    @Bind(R.id.room_phone_status_battery)
    RelativeLayout lBattery;

    @Bind(R.id.chat_with_btn)
    Button chatToBtn;
    @Bind(R.id.live_chat_opr)
    LinearLayout chatOprLayout;
    @Bind(R.id.chat_private)
    ImageView chatPrivate;

    /**
     * Room socket. initSocket replaces it, and onDestroy or the delayed task from onPause closes
     * it and sets it to null; onResume reconnects when it finds null.
     */
    private CometClient client;

    private ProgressDialog mProgressDialog;

    /**
     * Footer for the audience tab. Its tag key 4 holds -1 until the first UserPublish message sets
     * it to 10, and clickAudienceChat only attaches the user list once that has happened.
     */
    private LinearLayout footerView;

    /**
     * Current target of outgoing chat text; an id of -1 stands for the "All" entry added in
     * showRoomInfo.
     */
    private UserInfo chatTo;
    /**
     * Targets offered by the chat_with_btn dialog, in the order added; addChatTo keeps ids unique.
     */
    private List<UserInfo> chatToList = new ArrayList<UserInfo>();

    /**
     * Stream address from the last live Video message; kept so the player can be rebuilt for
     * reload or audio/video switching.
     */
    private String url;

    private List<DisplayMessage> publicMsgs = new ArrayList<DisplayMessage>();
    private List<DisplayMessage> privateMsgs = new ArrayList<DisplayMessage>();

    /**
     * While true, each UserPublish push replaces mUserInfos. Scrolling the audience tab sets it
     * false so a longer page fetched by getUsersList is not cut back to the pushed list; the
     * public and private tab clicks set it true again.
     */
    boolean receiveUsers = true;
    /**
     * Total user count from the last UserPublish; onScroll stops paging once mUserInfos reaches
     * it.
     */
    private int usersTotal;
    private List<UserInfo> mUserInfos = new ArrayList<UserInfo>();

    /**
     * Cached login, or null for a guest. Most handlers reread it from SPUtil first, since logging
     * in through LoginActivity can change it at any time.
     */
    private UserInfo mUserInfo = null;
    /**
     * Lets onResume compute the tab selector geometry only once, when Global.windowsWidth is
     * already set.
     */
    private boolean isFirstTime = true;

    /**
     * Unbilled gift spending. sendGift adds each totalPrice, and the socket receiver subtracts the
     * sum from the stored balance when this user's own gift comes back, then resets it.
     */
    private int giftMoney = 0;

    ResizeFrameLayout rfl;
    /**
     * Layout height taken from the first measure pass and used as the keyboard-closed height; 0
     * means not measured yet.
     */
    int rflHeight = 0;
    /**
     * Set by the resize listener whenever the layout shrinks below rflHeight.
     */
    boolean isKeyboardOpened = false;

    /**
     * Clock text, set in onCreate and refreshed every minute through handler message 2.
     */
    TextView timeView;

    /**
     * Toggled by btn_danma_controller_layout; only checked when a Text message arrives in
     * landscape, to decide whether to fly its content across the video.
     */
    boolean showBarrage = true;
    @Bind(R.id.btn_danma_controller_icon)
    ImageView barrageIcon;
    @Bind(R.id.btn_danma_controller_txt)
    TextView barrageStatus;

    @Bind(R.id.room_user_menu)
    LinearLayout uMenu;
    @Bind(R.id.room_user_menu_username)
    TextView uMenuUsername;
    @Bind(R.id.room_user_menu_chat)
    TextView uMenuChat;
    @Bind(R.id.room_user_menu_give)
    TextView uMenuGive;
    @Bind(R.id.room_user_menu_mute)
    TextView uMenuMute;
    @Bind(R.id.room_user_menu_boot)
    TextView uMenuBoot;

    @Bind(R.id.live_playfurface)
    PlaySurface mSurface;

    /**
     * Replaced rather than reconfigured when switching audio and video or reloading after a failed
     * stream; the old instance gets onDestroy(true) first.
     */
    private VideoPlayer mPlayer;
    //landscape
    @Bind(R.id.room_landscape_bottom)
    RelativeLayout landscapeBottom;
    @Bind(R.id.room_landscape_banner)
    LinearLayout landscapeBanner;
    @Bind(R.id.room_landscape_gift)
    RoomGiftLandscapeView mLandscapeGiftView;

    @Bind(R.id.room_phone_status_network)
    ImageView networkView;
    @Bind(R.id.room_phone_status_network_phone)
    TextView networkTextView;

    //user info view
    @Bind(R.id.room_live_userview)
    RoomUserInfoView mUserInfoView;
    @Bind(R.id.live_operate_llay)
    RelativeLayout mOperateLlay;
    @Bind(R.id.live_back_btn)
    Button mBackBtn;
    @Bind(R.id.live_bg_ibtn)
    ImageButton mBgBtn;
    @Bind(R.id.live_audio_video_ibtn)
    Button mAudioVideoBtn;
    @Bind(R.id.room_live_no_live_imgv)
    ImageView mNoLiveImgv;
    @Bind(R.id.live_emotinoview)
    EmotionView mEmotionView;
    @Bind(R.id.live_bottom_view)
    FrameLayout mBottomFlay;
    //battery for phone
    @Bind(R.id.room_phone_status_battery_pr)
    ImageView batteryView;
    @Bind(R.id.room_phone_status_battery_percent)
    TextView batteryPercentage;

    static {
        // Loads the named native library once when the class is initialised, before any instance
        // runs onCreate.
        System.loadLibrary("KKTVEngine");
    }


    @Override
    protected int getLayoutResId() {
        // Layout resource id reported to the base activity for this screen.
        return R.layout.ty_room_live;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown, so the screen does not sleep
        // during playback.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Set by callers that already hold the room's details; null when the activity is opened
        // from a link.
        mRoomInfo = (RoomInfo) this.getIntent().getSerializableExtra("intent_extra_roominfo");

        if (mRoomInfo != null) {
            // Analytics enter event, labelled with the room's nickname.
            GAUtil.sendEvents(getApplication(), Category.Enter_Room, Action.CLICK, mRoomInfo.getNickname());
        }

        //Is it opened from a notification
        boolean isNotification = this.getIntent().getBooleanExtra("intent_extra_room_notification", false);

        // Without a RoomInfo extra, the room id comes from the v parameter of the link, as the
        // share link carries it. Only the id is known until loadRoomInfo fills in the rest.
        if (mRoomInfo == null) {
            Uri data = this.getIntent().getData();
            Integer talentId = Integer.valueOf(data.getQueryParameter("v"));
            mRoomInfo = new RoomInfo();
            mRoomInfo.setId(talentId);
            GAUtil.sendEvents(getApplication(), Category.Share, Action.CLICK, Integer.toString(talentId));
        } else if (isNotification) {
            GAUtil.sendEvents(getApplication(), Category.Enter_Room, Action.SUCCESS, mRoomInfo.getNickname());
        }

        // Inflated once and reused across tab switches; tag 4 starts at -1, meaning no user list
        // has arrived.
        footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ty_room_live_footer, null);
        TagHelper.setTag(footerView, 4, -1);

        // Not cancellable, so the "Following..." dialog stays until the follow request's callback
        // cancels it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mUserInfoView.setRoomUserInfoViewListener(this);

        mLandscapeGiftView.setSendGiftListener(this);
        mGiveView.setSendGiftListener(this);
        // The error view's retry button repeats the room query.
        mLoadingView.setLoadingViewListener(new LoadingView.LoadingViewListener() {
            @Override
            public void clickTryAgain() {
                loadRoomInfo();
            }
        });
        // Placeholder count until the first UserPublish message brings the real total.
        mUserCountTv.setText("(0)");

        mEmotionView.setEmotionViewListener(this);
        mInputEdt.addTextChangedListener(this);

        // Global is a static holder shared with the player widgets. The window size is captured in
        // the orientation the activity starts in and reused later by onConfigurationChanged.
        Global.liveType = 2;
        Global.windowsWidth = PhoneUtil.getWindowWidth(this);
        Global.windowsHeight = PhoneUtil.getWindowHeight(this);

        //init and play
        mSurface.setLiveLoadCompleteListener(this);
        // The third argument false builds a video player; the audio-only branch of onRoomClick
        // passes true.
        mPlayer = new VideoPlayer(mSurface, this, false);
        mPlayer.setVideoPlayListener(this);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playLay.getLayoutParams();
        // Portrait video area is 4:3 of the window width, e.g. a width of 1080 gives a height of
        // 810.
        layoutParams.height = Global.windowsWidth * 3 / 4;
        playLay.setLayoutParams(layoutParams);

        // The public tab shows first, matching mSelectItem 0.
        publicAdapter = new RoomChatAdapter(this, publicMsgs);
        mListView.setAdapter(publicAdapter);
        mListView.setSelection(mListView.getBottom());

        mListView.setOnItemClickListener(this);
        // The Universal Image Loader listener pauses image loading while the list scrolls or
        // flings and passes scroll events on to this activity, whose onScroll pages the audience
        // list.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));

        mSelectItem = 0;
        // The private chat, audience and box adapters are built now but only set on the list when
        // their tab is chosen.
        privateAdapter = new RoomChatAdapter(this, privateMsgs);
        mUserListAdapter = new OnlineUserListAdapter(this, mUserInfos, this);
        mBoxAdapter = new BoxAdapter(this);

        // The room container stays hidden until loadRoomInfo succeeds; the back button and operate
        // bar appear only when the video background is tapped.
        roomContainer.setVisibility(View.GONE);
        mBackBtn.setVisibility(View.GONE);
        mOperateLlay.setVisibility(View.GONE);

        timeView = (TextView) findViewById(R.id.room_phone_status_time);

        // Both calls need only mRoomInfo.getId(), which is set at this point on either path.
        loadRoomInfo();
        initSocket();

        rfl = (ResizeFrameLayout) this.findViewById(R.id.room_layout);
        rfl.setOnMeasureEndListener(new ResizeFrameLayout.OnMeasureEndListener() {
            @Override
            public void onMeasureEnd(int widthMeasureSpec, int heightMeasureSpec) {
                // Only the first measured height is kept, so later shrinking from the keyboard
                // does not move the baseline.
                if (rflHeight == 0) {
                    rflHeight = rfl.getHeight();
                }
            }
        });

        rfl.setOnResizeListener(new ResizeFrameLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                Logger.d("onResize w=" + w + ",h=" + h + ",oldw=" + oldw + ",oldh=" + oldh);
                // Recomputed on every resize: the keyboard counts as open only when both heights
                // are known and the new height is below the baseline, e.g. a baseline of 1700 and
                // h of 1000.
                isKeyboardOpened = false;
                if (h > 0 && rflHeight > 0) {
                    if (h < rflHeight) isKeyboardOpened = true;
                }
                Logger.d("isKeyboardOpened=" + isKeyboardOpened);
                // When the keyboard closes while the input bar shows without the emotion panel,
                // message 1 swaps back to the bottom operate bar; with the emotion panel open the
                // input bar stays.
                if (!isKeyboardOpened && mChatInputLlay.getVisibility() == View.VISIBLE && mEmotionView.getVisibility() == View.GONE) {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        Calendar c = Calendar.getInstance();
        // Shows the time at once; TimeThread then refreshes it every 60 seconds, not aligned to
        // the minute boundary.
        timeView.setText(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
        TimeThread tt = new TimeThread();
        tt.start();

        LinearLayout.LayoutParams gLayoutParams = (LinearLayout.LayoutParams) lGifts.getLayoutParams();
        // Shifts the landscape gift button and battery indicator inward by the navigation bar
        // height, matching the space the bar takes when shown.
        gLayoutParams.rightMargin += PhoneUtil.getNavigationBarHeight(this);
        lGifts.setLayoutParams(gLayoutParams);

        RelativeLayout.LayoutParams bLayoutParams = (RelativeLayout.LayoutParams) lBattery.getLayoutParams();
        bLayoutParams.rightMargin += PhoneUtil.getNavigationBarHeight(this);
        lBattery.setLayoutParams(bLayoutParams);
    }

    /**
     * Fills the header from mRoomInfo, then seeds the chat targets: the room owner, then "All".
     * Because addChatTo also sets chatTo, "All" ends as the current target.
     */
    private void showRoomInfo() {
        lNameView.setText(mRoomInfo.getNickname());

        lNickName.setText(mRoomInfo.getNickname());
        lId.setText("ID: " + mRoomInfo.getId());
        ImageUtil.loadImageByUrl(lAvatarView, ImageUtil.head(this,
                mRoomInfo.getHeadimg(), Integer.valueOf(mRoomInfo.getId()), "A"));
        mFollowStatusView.setClickable(true);
        // Fan count from the room record; loadFollowedCount overwrites it only with a positive
        // server count.
        mFanCountTv.setText("" + mRoomInfo.getFans());

        UserInfo chatUser = new UserInfo();
        chatUser.setId(mRoomInfo.getId());
        chatUser.setNickname(mRoomInfo.getNickname());
        // The room owner is the first gift recipient offered by the gift panel.
        mGiveView.add(chatUser);
        addChatTo(chatUser);

        UserInfo allUser = new UserInfo();
        allUser.setId(-1);
        allUser.setNickname("All");
        addChatTo(allUser);
    }

    /**
     * Reconnects the room socket: the old client is closed first, so only one connection feeds the
     * lists at a time. Guests connect with user id 0 and an empty auth code; logging in calls this
     * again with real credentials.
     */
    private void initSocket() {
        if (client != null) client.close();
        client = null;
        mUserInfo = SPUtil.getUserLoginInfo(this);
        client = new CometClient(getString(R.string.comet_host), mRoomInfo.getId(),
                mUserInfo != null ? mUserInfo.getId() : 0, (mUserInfo != null ? mUserInfo.getAuthCode() : ""),
                PhoneUtil.getPortalType(this));

        // The wildcard key registers one receiver for every message type; the branches below
        // dispatch on the message's class.
        client.registerReceiver("*", new MessageReceiver<net.priralix.socket.message.Message>() {
            @Override
            public void receive(net.priralix.socket.message.Message msg) {
                // Messages arriving after the activity is destroyed are dropped, since the views
                // they would touch are gone.
                if (isDestroy) return;
                Logger.d("textMsg=" + msg.getMsgType());
                // Reread per message, so gift billing and private reply targets use the login
                // current at that moment.
                mUserInfo = SPUtil.getUserLoginInfo(RoomLiveActivity.this);
                if (msg instanceof Text) {
                    Text textMsg = (Text) msg;
                    // Each list only auto-scrolls when its own tab is showing and the user menu is
                    // closed, so an open menu is not scrolled away.
                    if (Text.isPrivateWord(textMsg)) {
                        privateMsgs.add(textMsg);
                        privateAdapter.notifyDataSetChanged();
                        if (mSelectItem == 1) {
                            if (!isMenuDisplay())
                                mListView.setSelection(mListView.getBottom());
                        }
                    } else {
                        publicMsgs.add(textMsg);
                        publicAdapter.notifyDataSetChanged();
                        if (mSelectItem == 0) {
                            if (!isMenuDisplay())
                                mListView.setSelection(mListView.getBottom());
                        }
                    }

                    // A message addressed to this user adds its sender as a chat target and,
                    // through addChatTo, makes the sender the current target for a reply.
                    if (mUserInfo != null) {
                        if (textMsg.getToUser().equals(mUserInfo.getId())) {
                            UserInfo chatUser = new UserInfo();
                            chatUser.setId(textMsg.getFromUser());
                            chatUser.setNickname(textMsg.getSender());
                            addChatTo(chatUser);
                        }
                    }

                    // Flying text is only added in landscape with barrage on. The view gets the
                    // play area's width, the banner's height and the play height less the bottom
                    // bar's height.
                    if (showBarrage && RoomLiveActivity.this.getResources().getConfiguration().
                            orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        BarrageView barrageView = new BarrageView(RoomLiveActivity.this,
                                playLay.getWidth(), landscapeBanner.getHeight(),
                                playLay.getHeight() - landscapeBottom.getHeight());
                        barrageView.setText(textMsg.getContent());
                        playLay.addView(barrageView);
                    }
                } else if (msg instanceof Enter) {
                    Enter enterMsg = (Enter) msg;
                    publicMsgs.add(enterMsg);
                    publicAdapter.notifyDataSetChanged();
                    if (mSelectItem == 0) {
                        if (!isMenuDisplay())
                            mListView.setSelection(mListView.getBottom());
                    }
                }
                //receive stream address
                else if (msg instanceof Video) {
                    Video videoMsg = (Video) msg;
                    //Live
                    if (videoMsg.isLive()) {
                        url = videoMsg.getUrl();
                        Logger.d("room url：" + url);
                        if (StringUtils.isBlank(url)) {
                            mNoLiveImgv.setVisibility(View.VISIBLE);
                        } else {
                            mPlayer.setVideoSource(url);
                            mNoLiveImgv.setVisibility(View.GONE);
                        }
                    } else {
                        // Passes whether the activity is finishing to the player's teardown.
                        mPlayer.onDestroy(RoomLiveActivity.this.isFinishing());
                        mNoLiveImgv.setVisibility(View.VISIBLE);
                    }
                } else if (msg instanceof Gift) {
                    Gift gift = (Gift) msg;
                    ImageUtil.loadImageByUrl(giftShowImg, ImageUtil.gift(RoomLiveActivity.this, gift.getImgUrl(), "A"));
                    giftShowNum.setText("x " + gift.getNum());
                    giftShowBy.setText(gift.getSender());
                    giftShowTo.setText(gift.getReceiver());
                    giftShowLayout.setVisibility(View.VISIBLE);

                    Logger.d("gift layout: " + giftShowLayout.getX() + " , " + giftShowLayout.getY());
                    // One Handler is kept in the banner's tag 3 so a new gift cancels the pending
                    // hide and restarts the five-second timer, e.g. gifts at 0 s and 3 s keep the
                    // banner up until 8 s.
                    Handler handler = (Handler) TagHelper.getTag(giftShowLayout, 3);
                    if (handler == null) {
                        handler = new Handler();
                    } else {
                        handler.removeCallbacks(hideGiftRunnable);
                    }
                    handler.postDelayed(hideGiftRunnable, 5000L);
                    TagHelper.setTag(giftShowLayout, 3, handler);

                    publicMsgs.add(gift);
                    publicAdapter.notifyDataSetChanged();
                    if (mSelectItem == 0) {
                        if (!isMenuDisplay())
                            mListView.setSelection(mListView.getBottom());
                    }
                    // giftMoney is the sum of totalPrice from every sendGift call since the last
                    // echo of this user's own gift. The first echo deducts all of it and resets it
                    // to zero. For example, sends costing 10 and 20 before any echo make the first
                    // echo deduct 30 and the second deduct 0.
                    if (mUserInfo != null) {
                        if (gift.getFromUser().equals(mUserInfo.getId())) {
                            mUserInfo.setMoney(mUserInfo.getMoney() - giftMoney);
                            SPUtil.saveUserLoginInfo(RoomLiveActivity.this, mUserInfo);

                            giftMoney = 0;
                        }
                    }
                } else if (msg instanceof Notice) {
                    // Notice types: 1 and 2 with event type 1 are announcements for the public
                    // list. Type 1 otherwise goes to the private list with a mute dialog, type 2
                    // otherwise shows a boot dialog, types 3 to 5 show their description, and
                    // other types are ignored.
                    Notice notice = (Notice) msg;
                    switch (notice.getType()) {
                        case 1:
                            if (1 == notice.getEventType()) {
                                publicMsgs.add(notice);
                                publicAdapter.notifyDataSetChanged();
                                if (mSelectItem == 0) {
                                    if (!isMenuDisplay())
                                        mListView.setSelection(mListView.getBottom());
                                }
                            } else {
                                privateMsgs.add(notice);
                                privateAdapter.notifyDataSetChanged();
                                if (mSelectItem == 1) {
                                    if (!isMenuDisplay())
                                        mListView.setSelection(mListView.getBottom());
                                }
                                // The positive button opens MainActivity with the VIP extra; the
                                // negative one just closes the dialog, so the user stays in the
                                // room.
                                AlertDialog ad = new AlertDialog.Builder(RoomLiveActivity.this).
                                        setMessage("You have been muted, become a VIP member, can protect from mute.").
                                        setPositiveButton(R.string.become_vip,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        Intent intent = new Intent(
                                                                RoomLiveActivity.this, MainActivity.class);
                                                        intent.putExtra("intent_extra_vip", true);
                                                        startActivity(intent);
                                                    }
                                                }).
                                        setNegativeButton(getString(R.string.common_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).create();
                                ad.setCancelable(true);
                                ad.show();
                            }
                            break;
                        case 2:
                            if (1 == notice.getEventType()) {
                                publicMsgs.add(notice);
                                publicAdapter.notifyDataSetChanged();
                                if (mSelectItem == 0) {
                                    if (!isMenuDisplay())
                                        mListView.setSelection(mListView.getBottom());
                                }
                            } else {
                                // With no description, the canned boot dialog's cancel finishes
                                // the room while its VIP button opens MainActivity; a supplied
                                // description gets one button that finishes the room.
                                if (StringUtils.isEmpty(notice.getDesc())) {
                                    AlertDialog ad = new AlertDialog.Builder(RoomLiveActivity.this).
                                            setMessage("You have been booted out, become a VIP " +
                                                    "member, can protect from booting.").
                                            setPositiveButton(R.string.become_vip,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            Intent intent = new Intent(
                                                                    RoomLiveActivity.this, MainActivity.class);
                                                            intent.putExtra("intent_extra_vip", true);
                                                            startActivity(intent);
                                                        }
                                                    }).
                                            setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).create();
                                    ad.show();
                                } else {
                                    AlertDialog ad = new AlertDialog.Builder(RoomLiveActivity.this).
                                            setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    finish();
                                                }
                                            }).create();
                                    ad.show();
                                }
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            // Not cancellable, so the user has to press the button to dismiss the
                            // notice text.
                            AlertDialog alertDialog = new AlertDialog.Builder(RoomLiveActivity.this).
                                    setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            break;
                    }

                } else if (msg instanceof UserPublish) {

                    // Each push refreshes the audience footer and counts, and may replace the user
                    // list.
                    final UserPublish pub = (UserPublish) msg;

                    // On the audience tab the footer is made visible, or on the first push
                    // attached with the user adapter; elsewhere only tag 4 is set to 10, so
                    // clickAudienceChat attaches the list later.
                    if (mSelectItem == 2) {
                        if ((Integer) TagHelper.getTag(footerView, 4) > -1) {
                            footerView.setVisibility(View.VISIBLE);
                        } else {
                            mListView.addFooterView(footerView);
                            mListView.setAdapter(mUserListAdapter);
                        }
                        footerView.setVisibility(View.VISIBLE);
                        TagHelper.setTag(footerView, 4, 10);
                    } else {
                        TagHelper.setTag(footerView, 4, 10);
                    }
                    TextView visitorCountTv = (TextView) footerView.findViewById(R.id.visitor_count);
                    // The total count drives paging in onScroll and is shown in two counters; the
                    // visitor count only appears in the footer.
                    usersTotal = pub.getContent().getTotalCount();
                    visitorCountTv.setText("there are " + pub.getContent().getVisitorCount() + " visitors");
                    mUserCountTv.setText("(" + pub.getContent().getTotalCount() + ")");
                    lOnlineView.setText("" + pub.getContent().getTotalCount());

                    // The list is only replaced while pushes are accepted and no row menu is open,
                    // so an open row menu keeps pointing at the same user.
                    if (receiveUsers && mUserListAdapter.getOpenedView() == null) {
                        ArrayList<net.priralix.socket.bean.UserInfo> result = pub.getContent().getUsers();
                        mUserInfos.clear();
                        for (net.priralix.socket.bean.UserInfo user : result) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setId(user.getId());
                            userInfo.setNickname(user.getNickname());
                            userInfo.setHeadimg(user.getHeadimg());
                            userInfo.setLevel(user.getLevel());
                            mUserInfos.add(userInfo);
                        }

                        mUserListAdapter.notifyDataSetChanged();
                        // Cleared after the refresh, since rows shown before may now hold
                        // different users.
                        mUserListAdapter.setOpenedView(null);
                    }
                }
            }
        });
        client.start(); // after the receiver, so the connection's first notices reach it
    }

    /**
     * Posted five seconds after the latest gift; hides the banner if it is still showing.
     */
    private Runnable hideGiftRunnable = new Runnable() {
        @Override
        public void run() {
            if (giftShowLayout != null && giftShowLayout.getVisibility() == View.VISIBLE) {
                giftShowLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Background clock ticker: sleeps 60 s, then posts message 2 so the clock text is changed on
     * the main thread. It checks isDestroy only after each sleep, so it ends within a minute of
     * destruction; an interrupt is logged and the loop goes on.
     */
    private class TimeThread extends Thread {

        @Override
        public void run() {
            do {
                try {
                    Thread.sleep(60000);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);// send message
                } catch (InterruptedException e) {
                    Logger.e("", e);
                }
            } while (!isDestroy);
        }
    }

    //get online user list
    private void getUsersList() {
        // Re-fetches the whole list from offset 0 with 20 more entries than now loaded, e.g. 40
        // shown asks for 60. onScroll only calls this with a non-empty list, which the first line
        // of receive relies on.
        client.queryUserList(0, mUserInfos.size() + 20, new RespReceiver<QueryUserResp>() {
            @Override
            public void fail() {
                Logger.d("Get user list failed.");
            }

            @Override
            public void receive(QueryUserResp msg) {
                // The last user shown before the refresh, used to keep the scroll position after
                // the list is rebuilt.
                UserInfo last = mUserInfos.get(mUserInfos.size() - 1);

                // Falls back to the old size when that user is no longer in the new list.
                int index = mUserInfos.size();

                ArrayList<net.priralix.socket.bean.UserInfo> result = msg.getResult();
                mUserInfos.clear();
                for (net.priralix.socket.bean.UserInfo user : result) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setId(user.getId());
                    userInfo.setNickname(user.getNickname());
                    userInfo.setHeadimg(user.getHeadimg());
                    userInfo.setLevel(user.getLevel());
                    mUserInfos.add(userInfo);
                }

                mUserListAdapter.notifyDataSetChanged();
                mUserListAdapter.setOpenedView(null);

                // Finds the old last user's new position so the audience tab stays where the
                // reader was, e.g. if that user moved from index 39 to 37 the list scrolls to 37.
                for (int i = 0; i < mUserInfos.size(); i++) {
                    if (mUserInfos.get(i).getId().equals(last.getId())) {
                        index = i;
                        break;
                    }
                }

                if (mSelectItem == 2) {
                    mListView.setSelection(index);
                }
            }
        });

    }

    /**
     * Queries the room record on an IO thread and handles the result on the main thread. Only a
     * successful response with at least one record shows the room, and its first record replaces
     * mRoomInfo. Then follow count, and follow status for logged-in users, are loaded. Any failure
     * shows the error view, whose retry calls this again.
     */
    private void loadRoomInfo() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryTalent(mRoomInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<RoomInfo>>>() {
                    @Override
                    public void call(final QueryResp<List<RoomInfo>> resp) {
                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            roomContainer.setVisibility(View.VISIBLE);
                            mLoadingView.setVisibility(View.GONE);

                            mRoomInfo = resp.getRecord().get(0);
                            showRoomInfo();

                            mUserInfoView.load(mRoomInfo);

                            loadFollowedCount();

                            mUserInfo = SPUtil.getUserLoginInfo(RoomLiveActivity.this);
                            if (mUserInfo != null) {
                                loadFollowStatus();
                            }

                        } else {
                            mLoadingView.showErrorView();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mLoadingView.showErrorView();
                    }
                }));
    }

    /**
     * Asks for the room's follower total; a zero, blank or failed answer leaves the count from the
     * room record on screen.
     */
    private void loadFollowedCount() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryFollowSum(1, mRoomInfo.getId(), null, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp>() {
                    @Override
                    public void call(QueryResp resp) {
                        if (resp.isSucc() && StringUtils.isNotBlank(resp.getRecordSum()) && Integer.valueOf(resp.getRecordSum()) > 0) {
                            mFanCountTv.setText(resp.getRecordSum());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    /**
     * Asks for the follow total between this user and the room; a positive answer means already
     * followed, so the follow controls in both the portrait and landscape headers switch to their
     * followed state and stop taking clicks.
     */
    private void loadFollowStatus() {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo != null) {
            compositeSubscription.add(HttpApi.getInstance().getService().queryFollowSum(1, mRoomInfo.getId(), mUserInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp>() {
                        @Override
                        public void call(QueryResp resp) {
                            if (resp.isSucc() && StringUtils.isNotBlank(resp.getRecordSum())
                                    && Integer.valueOf(resp.getRecordSum()) > 0) {
                                mFollowStatusView.setClickable(false);
                                mFollowStatusTv.setText(getString(R.string.follow_fans));
                                mFollowStatusTv.setTextColor(getResources().getColor(R.color.ty_text_black));
                                mFanCountTv.setTextColor(getResources().getColor(R.color.ty_text_black));
                                mFollowStatusView.setBackgroundColor(Color.TRANSPARENT);

                                lFollowView.setImageResource(R.mipmap.subscription_on_hd);
                                lFollowCountView.setText("Followed");
                                lFollowLayout.setClickable(false);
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
     * Tears down in order: recorded video sizes are reset to 0 so the next room starts from the
     * 4:3 defaults in onConfigurationChanged, then the player is stopped, the socket closed and
     * the references dropped.
     */
    @Override
    protected void onDestroy() {
        Logger.d("Activity destroy...");
        super.onDestroy();

        Global.landscapeVideoHeight = 0;
        Global.landscapeVideoWidth = 0;
        Global.portraitVideoHeight = 0;
        Global.portraitVideoWidth = 0;

        mPlayer.onDestroy(this.isFinishing());

        if (client != null) client.close();

        client = null;
        mPlayer = null;
        mSurface = null;
        VideoPlayer.current = null;
    }

    /**
     * Set on each onPause to close the socket later; onResume removes the pending runnable if the
     * user returns in time.
     */
    Handler delayFinishHandler;
    Runnable delayFinishRunnable;

    /**
     * Stops listening for battery and network changes and stops playback while hidden; the socket
     * stays open so a quick return keeps the chat history and connection.
     */
    @Override
    protected void onPause() {
        Logger.d("Activity pause...");
        super.onPause();

        NetworkReceiver.mHandles.remove(this);
        unregisterReceiver(mBatteryReceiver);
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
        // 180000 ms is three minutes; only after that long in the background is the socket closed
        // and nulled, which makes onResume reconnect.
        delayFinishHandler.postDelayed(delayFinishRunnable, 180000L);
    }

    @Override
    protected void onResume() {
        Logger.d("Activity resume...");

        // Cancelled first, so the socket cannot be closed just after the screen came back.
        if (delayFinishHandler != null && delayFinishRunnable != null) {
            delayFinishHandler.removeCallbacks(delayFinishRunnable);
        }

        super.onResume();
        GAUtil.sendScreen(getApplication(), "Room");

        // Registered here and unregistered in onPause, so each pair matches and the battery
        // indicator only updates while shown.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Network changes are heard while shown, as the battery is.
        NetworkReceiver.mHandles.add(this);
        // Passing null makes showNetworkState query the current network instead of waiting for a
        // change event.
        showNetworkState(null);

        // A null client means the delayed close ran, so the room socket is rebuilt. Otherwise
        // playback resumes, the selector is placed once and balances are refreshed.
        if (client == null) {
            initSocket();
        } else {
            mPlayer.startPlayIfStopped();

            if (isFirstTime) {
                isFirstTime = false;
                // E.g. a 1080 px window and a 180 px dimen_60 give slots of (1080 - 180) / 4 =
                // 225; a 45 px selector then sits at (225 - 45) / 2 = 90 inside the first slot.
                mMenuItemWidth = (Global.windowsWidth - (int) this.getResources().getDimension(R.dimen.dimen_60)) / 4;
                mMoveSelectX = (mMenuItemWidth - (int) this.getResources().getDimension(R.dimen.live_selector_width)) / 2;
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMoveSelectImgv.getLayoutParams();
                lp.leftMargin = mMoveSelectX;
                mMoveSelectImgv.setLayoutParams(lp);
            }

            // The balance may have changed in the payment or login screens, so the gift panels and
            // the box tab are refreshed from the stored login.
            mUserInfo = SPUtil.getUserLoginInfo(this);
            if (mUserInfo != null) {
                if (mSelectItem == 3) mBoxAdapter.notifyDataSetChanged();
                if (mGiveView != null) mGiveView.updateMoney(mUserInfo.getMoney());
                if (mLandscapeGiftView != null) mLandscapeGiftView.updateMoney(mUserInfo.getMoney());
            }
        }
    }

    /**
     * Switches to tab 0. User list pushes are accepted again and any open row menu is cleared; the
     * selector slides back to offset 0 in 100 ms, the public adapter replaces whatever the list
     * showed, and the bottom operate bar returns in place of the input bar.
     */
    public void clickPublicChat(View view) {
        hideUserMenu();

        receiveUsers = true;

        mUserListAdapter.setOpenedView(null);

        TranslateAnimation animation = new TranslateAnimation(mMoveSelectX, 0, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100L);
        mMoveSelectImgv.startAnimation(animation);
        mMoveSelectX = 0;
        mSelectItem = 0;
        mListView.removeFooterView(footerView);
        mListView.setAdapter(publicAdapter);
        mListView.setSelection(mListView.getBottom());
        mListView.setDividerHeight(1);

        mBottomFlay.setVisibility(View.VISIBLE);
        mBottomOperateLlay.setVisibility(View.VISIBLE);
        mChatInputLlay.setVisibility(View.GONE);
        mEmotionView.setVisibility(View.GONE);
        mListView.removeFooterView(footerView);
    }

    /**
     * Switches to tab 1: the same steps as the public tab but with the private adapter, a 400 ms
     * slide to one slot width and no second footer removal.
     */
    public void clickPrivateChat(View view) {
        hideUserMenu();

        receiveUsers = true;

        mUserListAdapter.setOpenedView(null);
        mSelectItem = 1;

        TranslateAnimation animation = new TranslateAnimation(mMoveSelectX, mMenuItemWidth, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(400L);
        mMoveSelectImgv.startAnimation(animation);
        mMoveSelectX = mMenuItemWidth;
        mListView.removeFooterView(footerView);
        mListView.setAdapter(privateAdapter);
        mListView.setSelection(mListView.getBottom());
        mListView.setDividerHeight(1);

        mBottomFlay.setVisibility(View.VISIBLE);
        mBottomOperateLlay.setVisibility(View.VISIBLE);
        mChatInputLlay.setVisibility(View.GONE);
        mEmotionView.setVisibility(View.GONE);
    }

    /**
     * Switches to tab 2, sliding the selector to two slot widths and hiding the bottom bar, since
     * the audience list has no chat input.
     */
    public void clickAudienceChat(View view) {

        hideUserMenu();

        mSelectItem = 2;
        TranslateAnimation animation = new TranslateAnimation(mMoveSelectX, mMenuItemWidth * 2, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100L);
        mMoveSelectImgv.startAnimation(animation);
        mMoveSelectX = mMenuItemWidth * 2;
        mListView.removeFooterView(footerView);
        // The adapter is cleared before the footer is re-added because older ListView versions
        // only accept a footer before setAdapter.
        mListView.setAdapter(null);
        mListView.setSelection(0);
        mListView.setDividerHeight(1);
        mBottomFlay.setVisibility(View.GONE);
        mEmotionView.setVisibility(View.GONE);

        // Tag 4 above -1 means a UserPublish has arrived, so the footer and user list can be
        // shown; otherwise the tab stays empty until the next push attaches them.
        if ((Integer) TagHelper.getTag(footerView, 4) > -1) {
            footerView.setVisibility(View.VISIBLE);
            mListView.addFooterView(footerView);
            mListView.setAdapter(mUserListAdapter);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Backs the box tab; onResume notifies it when that tab is showing and a user is logged in.
     */
    private BoxAdapter mBoxAdapter;

    /**
     * Guests are sent to login with request code 10, which onActivityResult treats as a login
     * return; logged-in users go to payment.
     */
    public void clickBox(View view) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo != null) {
            PaymentUtil.payment(this);
        } else {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
        }
    }

    /**
     * Opens the chat input. The private flag lives in chatPrivate's tag 2, null meaning off. On
     * the private tab the "All" target is swapped for the room owner and the flag forced on; on
     * the public tab the flag is forced off. Message 0 then focuses the field and toggles the
     * keyboard.
     */
    public void clickChat(View view) {
        hideUserMenu();
        boolean isPrivate = false;
        Object o = TagHelper.getTag(chatPrivate, 2);
        if (o != null) isPrivate = (Boolean) o;
        if (mSelectItem == 1) {
            if (chatTo.getId().equals(-1)) {
                UserInfo chatUser = new UserInfo();
                chatUser.setId(mRoomInfo.getId());
                chatUser.setNickname(mRoomInfo.getNickname());
                addChatTo(chatUser);
            }

            if (!isPrivate) {
                TagHelper.setTag(chatPrivate, 2, true);
                chatPrivate.setImageResource(R.mipmap.check);
            }
        } else if (mSelectItem == 0) {
            if (isPrivate) {
                TagHelper.setTag(chatPrivate, 2, false);
                chatPrivate.setImageResource(R.mipmap.uncheck);
            }
        }
        mChatInputLlay.setVisibility(View.VISIBLE);
        mBottomOperateLlay.setVisibility(View.GONE);
        handler.sendEmptyMessage(0);
    }

    /**
     * Always makes u the current target and button text, but appends it to chatToList only if no
     * entry has the same id. E.g. after owner then All, adding the owner again sets chatTo to the
     * owner and leaves the list at two entries.
     */
    private void addChatTo(UserInfo u) {
        chatTo = u;
        chatToBtn.setText(u.getNickname());
        boolean exist = false;
        for (UserInfo ui : chatToList) {
            if (ui.getId().equals(u.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) chatToList.add(u);
    }

    /**
     * Inserts an emotion as an ImageSpan covering its source text at the cursor, then puts the
     * cursor after it; e.g. a cursor at 3 and a four-character source leave the cursor at 7.
     */
    @Override
    public void clickItem(int item, int res, String source) {
        ImageSpan span = new ImageSpan(this, res);
        SpannableString ss = new SpannableString(source);
        ss.setSpan(span, 0, source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Editable et = mInputEdt.getText();
        int start = mInputEdt.getSelectionStart();
        et.insert(start, ss);
        mInputEdt.setText(et);
        mInputEdt.setSelection(ss.length() + start);
    }

    /**
     * Removes the one character before the selection end; with the cursor at 0 nothing changes.
     */
    @Override
    public void clickDelete() {
        Editable et = mInputEdt.getText();
        int end = mInputEdt.getSelectionEnd();
        if (end > 0)
            et.delete(end - 1, end);
    }

    /**
     * Player callback; the raw state number is shown in a toast.
     */
    @Override
    public void notifyNetworkState(int rtmpState) {
        Logger.v("notifyNetworkState : " + rtmpState);
        ToastHelper.showToast(this, "Network: " + rtmpState);
    }

    @Override
    public void onBuffLoading() {
        Logger.v("onBuffLoading  ");
    }

    @Override
    public void onLoadingComplete() {
        Logger.v("onLoadingComplete  ");
    }

    /**
     * Runs only while the activity is alive. Confirming rebuilds a video-mode player on the same
     * surface with the saved url, even if audio mode was active before; cancelling leaves the
     * room.
     */
    @Override
    public void onStreamLoadFailed() {

        Logger.e("onStreamLoadFailed  ");
        if (!this.isDestroy) {
            GAUtil.sendEvents(getApplication(), Category.Error, Action.STREAM_FAILED);
            AlertDialog ad = new AlertDialog.Builder(this).setMessage("Video load failed, reload?").
                    setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mPlayer.onDestroy(true);
                            mPlayer = new VideoPlayer(mSurface, RoomLiveActivity.this, false);
                            mPlayer.setVideoPlayListener(RoomLiveActivity.this);
                            mPlayer.setVideoSource(url);
                        }
                    }).
                    setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            ad.show();
        }
    }

    /**
     * Trimmed input text as of the previous edit; afterTextChanged compares lengths against it to
     * spot deletions.
     */
    private String startContent = "";

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /**
     * Only a shrink of the trimmed text triggers the emotion check, so editing trailing spaces
     * alone, e.g. "ab " to "ab", does not.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        String content = editable.toString().trim();
        if (startContent.length() > content.length()) {
            mEmotionView.checkLastIsEmotion(mInputEdt, content, editable);
        } else if (startContent.length() < content.length()) {
        }
        startContent = content;
    }

    /**
     * Called when the room user info view hides; the back button and operate bar hide with it, as
     * in the background-tap toggle.
     */
    @Override
    public void hidden() {
        mBackBtn.setVisibility(View.GONE);
        mOperateLlay.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one overlay at a time in a fixed order: portrait input, user info view, gift
        // panel, user menu, landscape gift panel, landscape input. Those branches return without
        // calling super, so the activity does not finish; only with none open does default
        // handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((mChatInputLlay.getVisibility() == View.VISIBLE) && (this.getResources().getConfiguration().
                    orientation == Configuration.ORIENTATION_PORTRAIT)) {
                //hide chat input
                mEmotionView.setVisibility(View.GONE);
                mChatInputLlay.setVisibility(View.GONE);

                mBottomOperateLlay.setVisibility(View.VISIBLE);
                return false;
            } else if (mUserInfoView.getVisibility() == View.VISIBLE) {
                mUserInfoView.hidden();
                return false;
            } else if (mGiveView.getVisibility() == View.VISIBLE) {
                //Give gift dialog
                mGiveView.hidden();
                return false;
            } else if (isMenuDisplay()) {
                hideUserMenu();
                return false;
            } else if (mLandscapeGiftView.getVisibility() == View.VISIBLE) {
                mLandscapeGiftView.hidden();
                return false;
            } else if ((mChatInputLlay.getVisibility() == View.VISIBLE) && (this.getResources().getConfiguration().
                    orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                mChatInputLlay.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 is every login launch in this screen; a successful login refreshes follow
        // status and reconnects the socket so the server knows the logged-in user.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            loadFollowStatus();
            Logger.d("login success...");
            initSocket();
        }
    }

    /**
     * A null toUser sends the gift to the room owner. totalPrice accumulates into giftMoney until
     * this user's own gift echo comes back.
     */
    @Override
    public void sendGift(int giftId, int number, int totalPrice, UserInfo toUser, View view) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo == null) {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else {
            if (number < 1) {
                ToastHelper.showToast(this, "The amount can not be less than 1!");
            } else {
                if (toUser == null) {
                    // A null toUser sends to the room owner's id; otherwise to the chosen user.
                    client.sendGift(mUserInfo.getId(), mRoomInfo.getId(), giftId, number);
                } else {
                    client.sendGift(mUserInfo.getId(), toUser.getId(), giftId, number);
                }
                // Not deducted here; the gift echo in the socket receiver takes the accumulated
                // sum off the stored balance.
                giftMoney += totalPrice;

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Uses the sending view's window token to close any keyboard the gift panel
                // opened.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * This overload always gives to the room owner and also logs an analytics event; its cost
     * joins giftMoney the same way.
     */
    @Override
    public void sendGift(int giftId, int number, int totalPrice) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo == null) {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else {
            if (number < 1) {
                ToastHelper.showToast(this, "The amount can not be less than 1!");
            } else {
                GAUtil.sendEvents(getApplication(), Category.Gift, Action.SEND_GIFT);
                client.sendGift(mUserInfo.getId(), mRoomInfo.getId(), giftId, number);
                giftMoney += totalPrice;
            }
        }
    }

    /**
     * Tab 0 or 1 taps just close the user menu. Tab 2 taps toggle a row's menu, with at most one
     * open and never on the user's own row; positions at or past mUserInfos.size(), such as the
     * footer, are ignored. Tab 3 position 0 opens payment or login, position 1 feedback.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        mUserInfo = SPUtil.getUserLoginInfo(this);

        if (mSelectItem == 0 || mSelectItem == 1) {
            hideUserMenu();
        } else if (mSelectItem == 2) {
            if (mUserInfos.size() > position) {
                if (mUserInfo == null || !mUserInfo.getId().equals(mUserInfos.get(position).getId())) {

                    View opened = mUserListAdapter.getOpenedView();
                    if (opened == view) {
                        mUserListAdapter.openMenu(opened, false);
                        mUserListAdapter.setOpenedView(null);
                    } else {
                        if (opened != null)
                            mUserListAdapter.openMenu(opened, false);
                        mUserListAdapter.openMenu(view, true);
                        mUserListAdapter.setOpenedView(view);
                    }
                }
            }
        } else if (mSelectItem == 3) {
            switch (position) {
                case 0:
                    if (mUserInfo != null) {
                        PaymentUtil.payment(this);
                    } else {
                        this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
                    }
                    break;
                case 1:
                    this.startActivity(new Intent(this, FeedbackActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Any scroll on the audience tab stops pushed lists replacing the current one. Another page
     * loads when the last row is visible and fewer users are loaded than the total, e.g. 20 loaded
     * of 55 asks for 40.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Get user list
        if (mSelectItem == 2) {
            receiveUsers = false;
            if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                    mUserInfos.size() > 0 && usersTotal > 0 && mUserInfos.size() < usersTotal) {
                getUsersList();
            }
        }
    }

    /**
     * Closes the back and operate bar overlay and any open menu, then stores the target user under
     * tag 21 on each menu entry so onRoomClick can read it back.
     */
    public void showUserMenu(UserInfo u) {
        hidden();
        hideUserMenu();
        uMenuUsername.setText(u.getNickname());
        TagHelper.setTag(uMenuChat, 21, u);
        TagHelper.setTag(uMenuGive, 21, u);
        TagHelper.setTag(uMenuMute, 21, u);
        TagHelper.setTag(uMenuBoot, 21, u);
        uMenu.setVisibility(View.VISIBLE);
    }

    public void hideUserMenu() {
        uMenu.setVisibility(View.GONE);
    }

    public boolean isMenuDisplay() {
        return uMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Row menu actions from the audience adapter, which must tag v with its user under key 21: 1
     * opens the gift panel for that user on the public tab, 2 starts chat with them, 3 boots, 4
     * mutes, 5 opens their profile.
     */
    @Override
    public void onUserMenuClick(View v, int what) {
        UserInfo ui = (UserInfo) TagHelper.getTag(v, 21);
        switch (what) {
            case 1:
                clickPublicChat(v);
                mGiveView.add(ui);
                mGiveView.show();
                break;
            case 2:
                clickPublicChat(v);
                addChatTo(ui);
                clickChat(v);
                break;
            case 3:
                boot(ui);
                break;
            case 4:
                mute(ui);
                break;
            case 5:
                Intent i = new Intent(this, UserInfoActivity.class);
                i.putExtra("intent_extra_userid", ui.getId());
                startActivity(i);
                break;
        }
    }

    @OnClick({R.id.live_bg_ibtn,
            R.id.back_btn_hd, R.id.live_back_btn,
            R.id.room_top_bar_orientation, R.id.room_top_bar_share_icon,     //top bar operate
            R.id.room_subscription_layout,
            R.id.landscape_gifts, R.id.btn_danma_controller_layout,
            R.id.btn_danma_chat_layout, R.id.live_audio_video_ibtn,
            R.id.room_landscape, R.id.room_follow_llay,
            R.id.live_fullscreen_btn, R.id.live_bottom_avatar,
            R.id.live_bottom_show_gift, R.id.chat_with_btn,
            R.id.forum_add_emotion,
            R.id.chat_private, R.id.chat_private_txt,
            R.id.live_chat_send, R.id.live_operate_share,
            R.id.room_user_menu_chat, R.id.room_user_menu_give, R.id.room_user_menu_mute,
            R.id.room_user_menu_boot})
    public void onRoomClick(View view) {
        // One click handler for all listed ids; the login is reread first so each case sees the
        // current user.
        mUserInfo = SPUtil.getUserLoginInfo(this);

        switch (view.getId()) {
            case R.id.live_bg_ibtn:
                // Portrait taps toggle the back button, operate bar and user info view together.
                // Landscape taps first close the gift panel, then either close the input bar or
                // fade the banner and bottom bar out or in over 300 ms along with the navigation
                // bar.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    hideUserMenu();
                    if (mBackBtn.getVisibility() == View.VISIBLE) {
                        mBackBtn.setVisibility(View.GONE);
                        mOperateLlay.setVisibility(View.GONE);
                        if (mUserInfoView.getVisibility() == View.VISIBLE) mUserInfoView.hidden();
                    } else {
                        mBackBtn.setVisibility(View.VISIBLE);
                        mOperateLlay.setVisibility(View.VISIBLE);
                        if (mUserInfoView.getVisibility() == View.GONE) mUserInfoView.show();
                    }
                } else {
                    if (mLandscapeGiftView.getVisibility() == View.VISIBLE) {
                        mLandscapeGiftView.setVisibility(View.GONE);
                    }
                    if (mChatInputLlay.getVisibility() == View.VISIBLE) {
                        mChatInputLlay.setVisibility(View.GONE);
                    } else {
                        //landscape, hidden or show
                        if (landscapeBanner.getVisibility() == View.VISIBLE) {
                            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                            animation.setDuration(300L);
                            landscapeBanner.startAnimation(animation);
                            landscapeBanner.setVisibility(View.GONE);
                            landscapeBottom.startAnimation(animation);
                            landscapeBottom.setVisibility(View.GONE);
                            PhoneUtil.hideNavigationBar(this);
                        } else {
                            landscapeBanner.setVisibility(View.VISIBLE);
                            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(300L);
                            landscapeBanner.startAnimation(animation);
                            landscapeBottom.setVisibility(View.VISIBLE);
                            landscapeBottom.startAnimation(animation);
                            PhoneUtil.showNavigationBar(this);
                        }
                    }
                }
                break;
            case R.id.back_btn_hd:
            case R.id.live_back_btn:
                finish();
                break;
            case R.id.room_top_bar_orientation:
                GAUtil.sendEvents(getApplication(), Category.Orientation, Action.PORTRAIT, "Portrait");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.room_top_bar_share_icon:
            case R.id.live_operate_share:
                GAUtil.sendEvents(getApplication(), Category.Share, Action.FACEBOOK);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link carries the room id as the v parameter, the same one onCreate reads
                // when the activity is opened without a RoomInfo extra.
                intent.putExtra(Intent.EXTRA_TEXT, mRoomInfo.getNickname() + " - Broadcast your stuff! " + "http://www.liveroom.example/stream?v=" + mRoomInfo.getId());
                startActivity(Intent.createChooser(intent, "Complete action using"));
                break;
            case R.id.room_subscription_layout:
            case R.id.room_follow_llay:
                // Guests are sent to login; others see the progress dialog until the follow call's
                // success or failure callback cancels it.
                if (mUserInfo == null) {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
                } else {
                    mProgressDialog.setMessage("Following...");
                    mProgressDialog.show();
                    GAUtil.sendEvents(getApplication(), Category.Follow, Action.CLICK);
                    compositeSubscription.add(HttpApi.getInstance().getService().
                            follow(mRoomInfo.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<SimpResp<Integer>>() {
                                @Override
                                public void call(SimpResp<Integer> baseResp) {
                                    if (baseResp.isSucc()) {
                                        GAUtil.sendEvents(getApplication(), Category.Follow, Action.SUBSCRIBED);
                                        // On success both headers switch to followed, the visible
                                        // fan count goes up by one and push subscription for the
                                        // room is registered.
                                        ParseUtil.subscribe(mRoomInfo.getId());
                                        mProgressDialog.cancel();
                                        mFollowStatusView.setClickable(false);
                                        mFollowStatusTv.setText(getString(R.string.follow_fans));
                                        mFollowStatusTv.setTextColor(getResources().getColor(R.color.ty_text_black));
                                        mFanCountTv.setTextColor(getResources().getColor(R.color.ty_text_black));
                                        // Parses the displayed count, e.g. "12" becomes "13"; the
                                        // text only ever comes from the room record's fans or a
                                        // positive follower total.
                                        mFanCountTv.setText("" + (Integer.parseInt(mFanCountTv.getText().toString().trim()) + 1));
                                        mFollowStatusView.setBackgroundColor(Color.TRANSPARENT);

                                        lFollowView.setImageResource(R.mipmap.subscription_on_hd);
                                        lFollowCountView.setText("Followed");
                                        lFollowLayout.setClickable(false);
                                    } else {
                                        mProgressDialog.cancel();
                                        ToastHelper.showToast(RoomLiveActivity.this, baseResp.getReturnMsg());
                                        // An expired session sends the user to login; the
                                        // successful return then reloads follow status and the
                                        // socket.
                                        if (baseResp.isSessionExpired()) {
                                            RoomLiveActivity.this.startActivityForResult(new Intent(RoomLiveActivity.this, LoginActivity.class), 10);
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    mProgressDialog.cancel();
                                    ToastHelper.showToast(RoomLiveActivity.this, "Network error!");
                                }
                            }));
                }
                break;
            case R.id.landscape_gifts:
                if (mUserInfo != null) {
                    // The landscape banner and bottom bar are hidden so the gift panel is not
                    // drawn over them.
                    mLandscapeGiftView.show();
                    if (landscapeBanner.getVisibility() == View.VISIBLE) {
                        landscapeBanner.setVisibility(View.GONE);
                        landscapeBottom.setVisibility(View.GONE);
                    }
                } else {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
                }
                break;
            case R.id.btn_danma_controller_layout:
                if (showBarrage) {
                    showBarrage = false;
                    barrageIcon.setImageResource(R.mipmap.ty_danma_close_normal);
                    barrageStatus.setText("Barrage: Off");
                } else {
                    showBarrage = true;
                    barrageIcon.setImageResource(R.mipmap.ty_danma_open_normal);
                    barrageStatus.setText("Barrage: On ");
                }
                break;
            case R.id.btn_danma_chat_layout:
                mChatInputLlay.setVisibility(View.VISIBLE);
                landscapeBanner.setVisibility(View.GONE);
                landscapeBottom.setVisibility(View.GONE);

                // Shows the landscape input bar in place of the banners; message 0 focuses it and
                // toggles the keyboard.
                handler.sendEmptyMessage(0);
                break;
            case R.id.live_audio_video_ibtn:
                // Switching rebuilds the player. Audio mode passes true to the player and appends
                // "?only-audio=1" to the saved url; video mode plays the url unchanged. The
                // background image and button drawable swap to match.
                if (mPlayer.isAudio()) {
                    //switch to video
                    mBgBtn.setImageBitmap(null);
                    mAudioVideoBtn.setBackgroundResource(R.drawable.ty_live_audio_btn);
                    mPlayer.onDestroy(true);
                    mPlayer = new VideoPlayer(mSurface, this, false);
                    mPlayer.setVideoPlayListener(this);
                    mPlayer.setVideoSource(url);
                    Logger.d("room url：" + url);
                } else {
                    //switch to audio mode
                    mBgBtn.setImageResource(R.mipmap.ty_room_audio_mode_def_pic);
                    mAudioVideoBtn.setBackgroundResource(R.drawable.ty_live_video_btn);
                    mPlayer.onDestroy(true);
                    mPlayer = new VideoPlayer(mSurface, this, true);
                    mPlayer.setVideoPlayListener(this);
                    mPlayer.setVideoSource(url + "?only-audio=1");
                    Logger.d("room url：" + url + "?only-audio=1");
                }
                break;
            case R.id.room_landscape:
                GAUtil.sendEvents(getApplication(), Category.Orientation, Action.LANDSCAPE, "Landscape");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.live_fullscreen_btn:
                // Hands the same room to the other room activity and finishes this one, so
                // onDestroy releases the socket and player.
                Intent mobileRoomIntent = new Intent(this, MobileRoomLiveActivity.class);
                mobileRoomIntent.putExtra("intent_extra_roominfo", mRoomInfo);
                startActivity(mobileRoomIntent);
                finish();
                break;
            case R.id.live_bottom_avatar:
                mUserInfoView.show();
                break;
            case R.id.live_bottom_show_gift:
                if (mUserInfo != null) {
                    mGiveView.show();
                } else {
                    this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
                }
                break;
            case R.id.chat_with_btn:
                // Lists targets by nickname in chatToList order; picking "All" (id -1) also turns
                // the private flag off, since private text cannot go to everyone.
                String[] items = new String[chatToList.size()];
                for (int i = 0; i < chatToList.size(); i++) {
                    items[i] = chatToList.get(i).getNickname();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chatTo = chatToList.get(which);
                        chatToBtn.setText(chatToList.get(which).getNickname());

                        if (chatTo.getId().equals(-1)) {
                            TagHelper.setTag(chatPrivate, 2, false);
                            chatPrivate.setImageResource(R.mipmap.uncheck);
                        }
                    }
                });
                builder.show();
                break;

            case R.id.chat_private:
            case R.id.chat_private_txt:
                // The private flag can only be toggled for a single user, never for the "All"
                // target.
                if (chatTo.getId().equals(-1)) {
                    ToastHelper.showToast(this, "Not allowed to send private messages to all users!");
                } else {
                    boolean isPrivate = false;
                    Object o = TagHelper.getTag(chatPrivate, 2);
                    if (o != null)
                        isPrivate = (Boolean) o;
                    if (isPrivate) {
                        TagHelper.setTag(chatPrivate, 2, false);
                        chatPrivate.setImageResource(R.mipmap.uncheck);
                    } else {
                        TagHelper.setTag(chatPrivate, 2, true);
                        chatPrivate.setImageResource(R.mipmap.check);
                    }
                }
                break;
            case R.id.forum_add_emotion:
                if (mEmotionView.getVisibility() == View.VISIBLE) {
                    mEmotionView.setVisibility(View.GONE);
                } else {
                    mEmotionView.setVisibility(View.VISIBLE);
                }
                // In portrait the keyboard is toggled alongside the emotion panel; in landscape
                // only the panel changes.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.live_chat_send:
                GAUtil.sendEvents(getApplication(), Category.Message, Action.CLICK);
                String content = mInputEdt.getText().toString().trim();
                // Blank input after trimming does nothing; guests are sent to login instead of
                // sending.
                if (!content.equals("")) {
                    if (mUserInfo == null) {
                        this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
                    } else {
                        // Landscape always sends public text to everyone (-1); portrait sends to
                        // chatTo, one-to-one when the private flag is set.
                        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            client.sendMulticastText(mUserInfo.getId(), -1, content);
                        } else {
                            boolean isPrivateMsg = false;
                            Object temp = TagHelper.getTag(chatPrivate, 2);
                            if (temp != null)
                                isPrivateMsg = (Boolean) temp;
                            if (isPrivateMsg) {
                                client.sendUnicastText(mUserInfo.getId(), chatTo.getId(), content);
                            } else {
                                client.sendMulticastText(mUserInfo.getId(), chatTo.getId(), content);
                            }
                            mBottomOperateLlay.setVisibility(View.VISIBLE);
                        }
                        // After sending, the input and emotion panel close and the field is
                        // cleared; in portrait the bottom bar returns.
                        mChatInputLlay.setVisibility(View.GONE);
                        mListView.setSelection(mListView.getBottom());
                        mInputEdt.setText("");
                        if (mEmotionView.getVisibility() == View.VISIBLE) {
                            mEmotionView.setVisibility(View.GONE);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                break;
            case R.id.room_user_menu_chat:
                hideUserMenu();

                // Each menu entry reads the user stored under tag 21 by showUserMenu.
                addChatTo((UserInfo) TagHelper.getTag(view, 21));
                clickChat(view);
                break;
            case R.id.room_user_menu_give:
                hideUserMenu();

                mGiveView.add((UserInfo) TagHelper.getTag(view, 21));
                mGiveView.show();
                break;
            case R.id.room_user_menu_mute:
                hideUserMenu();
                mute((UserInfo) TagHelper.getTag(view, 21));
                break;
            case R.id.room_user_menu_boot:
                hideUserMenu();
                boot((UserInfo) TagHelper.getTag(view, 21));
                break;
        }

    }

    /**
     * Mutes via the socket after confirmation. Guests go to login and selecting oneself shows an
     * error. The room owner is refused only when the dialog is confirmed. Request type 1 means
     * mute here, as boot uses 2, and a "000000" reply code is treated as success; other codes show
     * the reply's description.
     */
    private void mute(final UserInfo target) {

        mUserInfo = SPUtil.getUserLoginInfo(this);

        if (mUserInfo == null) {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else if (mUserInfo.getId().equals(target.getId())) {
            ToastHelper.showToast(this, getString(R.string.mute_fail_self));
        } else {
            AlertDialog ad = new AlertDialog.Builder(this).
                    setMessage(String.format(getString(R.string.mute_confirm), target.getNickname())).
                    setPositiveButton(R.string.common_mute, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (target.getId().equals(mRoomInfo.getId())) {
                                ToastHelper.showToast(RoomLiveActivity.this,
                                        getString(R.string.mute_fail_talent));
                            } else {
                                client.forbiddenUser(1, target.getId(), new RespReceiver<ForbiddenResp>() {
                                    @Override
                                    public void fail() {
                                        Logger.e("Mute user failed.");
                                    }

                                    @Override
                                    public void receive(ForbiddenResp msg) {
                                        if ("000000".equals(msg.getCode())) {
                                            ToastHelper.showToast(RoomLiveActivity.this,
                                                    getString(R.string.mute_success));
                                        } else {
                                            ToastHelper.showToast(RoomLiveActivity.this, msg.getDesc());
                                        }
                                    }
                                });
                            }
                        }
                    }).setNegativeButton(getString(R.string.common_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();

            ad.setCancelable(true);
            ad.show();

        }
    }

    /**
     * Boots via the socket after confirmation, with the same checks and reply handling as mute but
     * request type 2 and boot strings.
     */
    private void boot(final UserInfo target) {
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if (mUserInfo == null) {
            this.startActivityForResult(new Intent(this, LoginActivity.class), 10);
        } else if (mUserInfo.getId().equals(target.getId())) {
            ToastHelper.showToast(this, getString(R.string.boot_fail_self));
        } else {
            AlertDialog ad = new AlertDialog.Builder(this).
                    setMessage(String.format(getString(R.string.boot_confirm), target.getNickname())).
                    setPositiveButton(R.string.common_boot, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (target.getId().equals(mRoomInfo.getId())) {
                                ToastHelper.showToast(RoomLiveActivity.this,
                                        getString(R.string.boot_fail_talent));
                            } else {
                                client.forbiddenUser(2, target.getId(), new RespReceiver<ForbiddenResp>() {
                                    @Override
                                    public void fail() {
                                        Logger.e("Boot user out failed.");
                                    }

                                    @Override
                                    public void receive(ForbiddenResp msg) {
                                        if ("000000".equals(msg.getCode())) {
                                            ToastHelper.showToast(RoomLiveActivity.this,
                                                    getString(R.string.boot_success));
                                        } else {
                                            ToastHelper.showToast(RoomLiveActivity.this, msg.getDesc());
                                        }
                                    }
                                });
                            }
                        }
                    }).setNegativeButton(getString(R.string.common_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();

            ad.setCancelable(true);
            ad.show();
        }
    }

    /**
     * Re-lays the room for the new orientation. Global's window size was captured in portrait, so
     * landscape uses windowsHeight as its width and windowsWidth as its height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFinishing()) return;
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger.d("landscape...");

            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            // Landscape goes fullscreen and may draw under the system bars; portrait clears both
            // flags again.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playLay.getLayoutParams();
            layoutParams.height = Global.windowsWidth;
            layoutParams.width = Global.windowsHeight;
            playLay.setLayoutParams(layoutParams);

            // The sizes are read from Global; 0 width means none is recorded.
            int tWidth = Global.landscapeVideoWidth;
            int tHeight = Global.landscapeVideoHeight;

            // With no recorded landscape video size, the surface is fitted from the portrait video
            // size (4:3 until the stream has one) to either the full window height or the full
            // window width.
            if (tWidth == 0) {
                int videoWidth = Global.portraitVideoWidth != 0 ? Global.portraitVideoWidth : 4;
                int videoHeight = Global.portraitVideoHeight != 0 ? Global.portraitVideoHeight : 3;
                // The window is wider than the video, so height fills: for a 1920 by 1080
                // landscape window, 4:3 gives 1440 by 1080 and 16:9 gives 1920 by 1080; a 2:1
                // video fills width and gives 1920 by 960.
                if (Global.windowsWidth * videoWidth > videoHeight * Global.windowsHeight) {
                    tWidth = Global.windowsHeight;
                    tHeight = Global.windowsHeight * videoHeight / videoWidth;
                } else {
                    tHeight = Global.windowsWidth;
                    tWidth = Global.windowsWidth * videoWidth / videoHeight;
                }
            }
            PhoneUtil.hideNavigationBar(this);

            mSurface.setSize(tWidth, tHeight);

            FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
            surfaceParams.width = tWidth;
            surfaceParams.height = tHeight;
            mSurface.setLayoutParams(surfaceParams);

            // Portrait-only controls are hidden in landscape, where the banner and bottom bar take
            // over.
            mBackBtn.setVisibility(View.GONE);
            mOperateLlay.setVisibility(View.GONE);
            mChatInputLlay.setVisibility(View.GONE);
            mBottomOperateLlay.setVisibility(View.GONE);
            mUserInfoView.setVisibility(View.GONE);
            chatOprLayout.setVisibility(View.GONE);

            FrameLayout.LayoutParams giftParams = (FrameLayout.LayoutParams) giftShowLayout.getLayoutParams();
            // The gift banner moves to the top in landscape and back to the bottom in portrait.
            giftParams.gravity = Gravity.TOP;
            giftShowLayout.setLayoutParams(giftParams);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger.d("portrait...");

            PhoneUtil.showNavigationBar(this);


            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playLay.getLayoutParams();
            // Portrait restores the 4:3 play area from onCreate; the surface uses the recorded
            // portrait video size or falls back to the full play area.
            layoutParams.height = Global.windowsWidth * 3 / 4;
            layoutParams.width = Global.windowsWidth;
            playLay.setLayoutParams(layoutParams);

            int tWidth = Global.portraitVideoWidth != 0 ? Global.portraitVideoWidth : Global.windowsWidth;
            int portraitVideoHeight = Global.portraitVideoHeight != 0 ? Global.portraitVideoHeight : Global.windowsWidth * 3 / 4;

            mSurface.setSize(tWidth, portraitVideoHeight);

            FrameLayout.LayoutParams surfaceParams = (FrameLayout.LayoutParams) mSurface.getLayoutParams();
            surfaceParams.width = tWidth;
            surfaceParams.height = portraitVideoHeight;
            mSurface.setLayoutParams(surfaceParams);

            landscapeBanner.setVisibility(View.GONE);
            landscapeBottom.setVisibility(View.GONE);
            // The portrait input bar and chat controls are shown again after rotating back.
            mChatInputLlay.setVisibility(View.VISIBLE);

            chatOprLayout.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams giftParams = (FrameLayout.LayoutParams) giftShowLayout.getLayoutParams();
            giftParams.gravity = Gravity.BOTTOM;
            giftShowLayout.setLayoutParams(giftParams);

        }
    }

    /**
     * Main-thread handler: 0 focuses the input and toggles the keyboard, 1 closes the input bar
     * and shows the bottom bar, 2 refreshes the clock.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mInputEdt.requestFocus();
                    mInputEdt.setFocusable(true);
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(
                            0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case 1:
                    mChatInputLlay.setVisibility(View.GONE);
                    mBottomOperateLlay.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    Calendar c = Calendar.getInstance();
                    timeView.setText(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
                    break;
            }
        }
    };

    /**
     * Shows the level as a percentage and sizes the battery bar against a 14 dp track. E.g. level
     * 45 of scale 100 at density 3 gives a 42 px track, a bar of 45 * 42 / 100 = 18 px and "45%".
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int px = (int) (14 * context.getResources().getDisplayMetrics().density + 0.5);
                batteryPercentage.setText(String.valueOf(level * 100 / scale) + "%");
                RelativeLayout.LayoutParams bParams = (RelativeLayout.LayoutParams) batteryView.getLayoutParams();
                int newW = level * px / scale;
                Logger.d("battery: " + newW + "/" + px);
                bParams.width = newW;
                batteryView.setLayoutParams(bParams);
            }
        }
    };

    @Override
    public void onLiveLoadComplete() {
        // The landscape button appears only once the live surface reports the stream loaded.
        findViewById(R.id.room_landscape).setVisibility(View.VISIBLE);
    }

    @Override
    public void stateChanged(NetworkReceiver.NetState netCode) {
        // Called by NetworkReceiver on change while this activity is registered, from onResume to
        // onPause.
        showNetworkState(netCode);
    }

    private void showNetworkState(NetworkReceiver.NetState netCode) {
        // Wi-Fi shows an icon, mobile networks show their generation as text, and unknown or no
        // network hides both.
        NetworkReceiver.NetState state = netCode == null ? NetworkReceiver.getNetState(this) : netCode;
        switch (state) {
            case NET_WIFI:
                networkTextView.setVisibility(View.GONE);
                networkView.setVisibility(View.VISIBLE);
                networkView.setImageResource(R.mipmap.wifi_icon);
                break;
            case NET_4G:
                networkView.setVisibility(View.GONE);
                networkTextView.setVisibility(View.VISIBLE);
                networkTextView.setText("4G");
                break;
            case NET_3G:
                networkView.setVisibility(View.GONE);
                networkTextView.setVisibility(View.VISIBLE);
                networkTextView.setText("3G");
                break;
            case NET_2G:
                networkView.setVisibility(View.GONE);
                networkTextView.setVisibility(View.VISIBLE);
                networkTextView.setText("2G");
                break;
            case NET_UNKNOWN:
            case NET_NO:
                networkView.setVisibility(View.GONE);
                networkTextView.setVisibility(View.GONE);
                break;
        }
    }
}
