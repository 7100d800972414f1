/*
 * Connects a RoomLiveActivity to its layout. bind finds each required view by resource id in the
 * source and casts it to the type of the matching activity field, then stores it there. For
 * clickable ids it also attaches a debouncing listener that passes the tapped view to the
 * activity's single onRoomClick handler. unbind later clears every field that bind assigned, in
 * the same order. bind must run once the layout exists and before any code reads those fields, and
 * the Finder passed in decides how the source object is searched.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.synolia.R;

/**
 * The type bound T lets bind and unbind write fields and call onRoomClick on RoomLiveActivity or
 * any subclass without a cast. Those fields and onRoomClick must therefore be reachable from this
 * package, or this class stops compiling.
 */
public class RoomLiveActivity$$ViewBinder<T extends RoomLiveActivity> implements ViewBinder<T> {
    /**
     * Runs straight through with no branching, and every step is a required lookup. If the layout
     * lacks any listed id, the call throws at that step: fields bound before it are already set
     * and every later one is still null. target is final because each anonymous listener below
     * captures it to call onRoomClick later.
     */
    @Override public void bind(final Finder finder, final T target, Object source) {
        // A single local is reused for every lookup. Each listener is attached right after its own
        // lookup and cast, before the next lookup overwrites the variable, so the three calls of a
        // step have to stay together and in that order.
        View view;
        // The quoted text appears only in the failure message when the id is missing. It names the
        // field, and the handler when there is one, that needed the view, so it should follow the
        // field name if that is renamed.
        view = finder.findRequiredView(source, R.id.room_live_userview, "field 'mUserInfoView'");
        // castView returns whatever type the assignment expects, so the declared type of
        // mUserInfoView decides the check. A layout element of another class fails here with the
        // same descriptive text rather than later with a bare cast error.
        target.mUserInfoView = finder.castView(view, R.id.room_live_userview, "field 'mUserInfoView'");
        view = finder.findRequiredView(source, R.id.room_live_giveview, "field 'mGiveView'");
        target.mGiveView = finder.castView(view, R.id.room_live_giveview, "field 'mGiveView'");
        view = finder.findRequiredView(source, R.id.room_landscape_gift, "field 'mLandscapeGiftView'");
        target.mLandscapeGiftView = finder.castView(view, R.id.room_landscape_gift, "field 'mLandscapeGiftView'");
        // Each of these steps only assigns a field. Any listeners or adapters for these views have
        // to be set up by the activity after bind returns.
        view = finder.findRequiredView(source, R.id.live_lv, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.live_lv, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.live_emotinoview, "field 'mEmotionView'");
        target.mEmotionView = finder.castView(view, R.id.live_emotinoview, "field 'mEmotionView'");
        view = finder.findRequiredView(source, R.id.live_bottom_view, "field 'mBottomFlay'");
        target.mBottomFlay = finder.castView(view, R.id.live_bottom_view, "field 'mBottomFlay'");
        view = finder.findRequiredView(source, R.id.room_live_no_live_imgv, "field 'mNoLiveImgv'");
        target.mNoLiveImgv = finder.castView(view, R.id.room_live_no_live_imgv, "field 'mNoLiveImgv'");
        view = finder.findRequiredView(source, R.id.live_bottom_operate_view, "field 'mBottomOperateLlay'");
        target.mBottomOperateLlay = finder.castView(view, R.id.live_bottom_operate_view, "field 'mBottomOperateLlay'");
        view = finder.findRequiredView(source, R.id.live_chat_input_view, "field 'mChatInputLlay'");
        target.mChatInputLlay = finder.castView(view, R.id.live_chat_input_view, "field 'mChatInputLlay'");
        // This id is both stored in a field and made clickable, so the description names both uses
        // and a missing view reports both dependencies at once.
        view = finder.findRequiredView(source, R.id.room_follow_llay, "field 'mFollowStatusView' and method 'onRoomClick'");
        target.mFollowStatusView = finder.castView(view, R.id.room_follow_llay, "field 'mFollowStatusView'");
        // DebouncingOnClickListener runs doClick only while a flag shared by every such listener
        // is set. It clears the flag and posts a task to the view that sets it again. Two quick
        // taps on any of the views wired in this class therefore give only the first onRoomClick
        // until that posted task runs on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // Every clickable id in this class forwards here with the tapped view as the
                // argument, so onRoomClick has to tell the cases apart from that view, for
                // instance by its id. Adding a new clickable id has no visible effect until that
                // method handles it.
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_follow_status, "field 'mFollowStatusTv'");
        target.mFollowStatusTv = finder.castView(view, R.id.room_follow_status, "field 'mFollowStatusTv'");
        view = finder.findRequiredView(source, R.id.room_follow_count, "field 'mFanCountTv'");
        target.mFanCountTv = finder.castView(view, R.id.room_follow_count, "field 'mFanCountTv'");
        view = finder.findRequiredView(source, R.id.room_live_user_count, "field 'mUserCountTv'");
        target.mUserCountTv = finder.castView(view, R.id.room_live_user_count, "field 'mUserCountTv'");
        // mInputEdt gets no listener here; any reading of its content or watching of its edits
        // belongs to the activity.
        view = finder.findRequiredView(source, R.id.live_chat_edt, "field 'mInputEdt'");
        target.mInputEdt = finder.castView(view, R.id.live_chat_edt, "field 'mInputEdt'");
        // Same field-plus-click pattern as mFollowStatusView: the cast result goes into the field,
        // and the listener is set on the same view object.
        view = finder.findRequiredView(source, R.id.live_back_btn, "field 'mBackBtn' and method 'onRoomClick'");
        target.mBackBtn = finder.castView(view, R.id.live_back_btn, "field 'mBackBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_audio_video_ibtn, "field 'mAudioVideoBtn' and method 'onRoomClick'");
        target.mAudioVideoBtn = finder.castView(view, R.id.live_audio_video_ibtn, "field 'mAudioVideoBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_bg_ibtn, "field 'mBgBtn' and method 'onRoomClick'");
        target.mBgBtn = finder.castView(view, R.id.live_bg_ibtn, "field 'mBgBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_operate_llay, "field 'mOperateLlay'");
        target.mOperateLlay = finder.castView(view, R.id.live_operate_llay, "field 'mOperateLlay'");
        view = finder.findRequiredView(source, R.id.room_ldv, "field 'mLoadingView'");
        target.mLoadingView = finder.castView(view, R.id.room_ldv, "field 'mLoadingView'");
        // Each R.id reference must exist in the resource set, or this class does not compile. If
        // an id is declared but absent from the layout actually passed as source, the failure
        // moves to runtime and bind throws at this step.
        view = finder.findRequiredView(source, R.id.live_playfurface, "field 'mSurface'");
        target.mSurface = finder.castView(view, R.id.live_playfurface, "field 'mSurface'");
        view = finder.findRequiredView(source, R.id.play_flay, "field 'playLay'");
        target.playLay = finder.castView(view, R.id.play_flay, "field 'playLay'");
        // chat_with_btn and chat_private below are each both a field and a click source.
        // onRoomClick receives the same view object that the field holds, so the handler can
        // compare against the field or against the id.
        view = finder.findRequiredView(source, R.id.chat_with_btn, "field 'chatToBtn' and method 'onRoomClick'");
        target.chatToBtn = finder.castView(view, R.id.chat_with_btn, "field 'chatToBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.chat_private, "field 'chatPrivate' and method 'onRoomClick'");
        target.chatPrivate = finder.castView(view, R.id.chat_private, "field 'chatPrivate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_chat_opr, "field 'chatOprLayout'");
        target.chatOprLayout = finder.castView(view, R.id.live_chat_opr, "field 'chatOprLayout'");
        view = finder.findRequiredView(source, R.id.room_container, "field 'roomContainer'");
        target.roomContainer = finder.castView(view, R.id.room_container, "field 'roomContainer'");
        // The gift_show ids are each bound to their own field and none gets a listener. Taps on
        // them reach no handler from this class.
        view = finder.findRequiredView(source, R.id.gift_show_layout, "field 'giftShowLayout'");
        target.giftShowLayout = finder.castView(view, R.id.gift_show_layout, "field 'giftShowLayout'");
        view = finder.findRequiredView(source, R.id.gift_show_img_iv, "field 'giftShowImg'");
        target.giftShowImg = finder.castView(view, R.id.gift_show_img_iv, "field 'giftShowImg'");
        view = finder.findRequiredView(source, R.id.gift_show_num_tv, "field 'giftShowNum'");
        target.giftShowNum = finder.castView(view, R.id.gift_show_num_tv, "field 'giftShowNum'");
        view = finder.findRequiredView(source, R.id.gift_show_by_tv, "field 'giftShowBy'");
        target.giftShowBy = finder.castView(view, R.id.gift_show_by_tv, "field 'giftShowBy'");
        view = finder.findRequiredView(source, R.id.gift_show_to_tv, "field 'giftShowTo'");
        target.giftShowTo = finder.castView(view, R.id.gift_show_to_tv, "field 'giftShowTo'");
        // uMenu is a plain field, while the entries bound just after it (chat, give, mute, boot)
        // each forward clicks. onRoomClick therefore receives the entry view, never uMenu itself.
        view = finder.findRequiredView(source, R.id.room_user_menu, "field 'uMenu'");
        target.uMenu = finder.castView(view, R.id.room_user_menu, "field 'uMenu'");
        view = finder.findRequiredView(source, R.id.room_user_menu_username, "field 'uMenuUsername'");
        target.uMenuUsername = finder.castView(view, R.id.room_user_menu_username, "field 'uMenuUsername'");
        view = finder.findRequiredView(source, R.id.room_user_menu_chat, "field 'uMenuChat' and method 'onRoomClick'");
        target.uMenuChat = finder.castView(view, R.id.room_user_menu_chat, "field 'uMenuChat'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_user_menu_give, "field 'uMenuGive' and method 'onRoomClick'");
        target.uMenuGive = finder.castView(view, R.id.room_user_menu_give, "field 'uMenuGive'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_user_menu_mute, "field 'uMenuMute' and method 'onRoomClick'");
        target.uMenuMute = finder.castView(view, R.id.room_user_menu_mute, "field 'uMenuMute'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_user_menu_boot, "field 'uMenuBoot' and method 'onRoomClick'");
        target.uMenuBoot = finder.castView(view, R.id.room_user_menu_boot, "field 'uMenuBoot'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_landscape_banner, "field 'landscapeBanner'");
        target.landscapeBanner = finder.castView(view, R.id.room_landscape_banner, "field 'landscapeBanner'");
        view = finder.findRequiredView(source, R.id.room_landscape_bottom, "field 'landscapeBottom'");
        target.landscapeBottom = finder.castView(view, R.id.room_landscape_bottom, "field 'landscapeBottom'");
        view = finder.findRequiredView(source, R.id.room_phone_status_network, "field 'networkView'");
        target.networkView = finder.castView(view, R.id.room_phone_status_network, "field 'networkView'");
        view = finder.findRequiredView(source, R.id.room_phone_status_network_phone, "field 'networkTextView'");
        target.networkTextView = finder.castView(view, R.id.room_phone_status_network_phone, "field 'networkTextView'");
        view = finder.findRequiredView(source, R.id.room_phone_status_battery_percent, "field 'batteryPercentage'");
        target.batteryPercentage = finder.castView(view, R.id.room_phone_status_battery_percent, "field 'batteryPercentage'");
        view = finder.findRequiredView(source, R.id.room_phone_status_battery_pr, "field 'batteryView'");
        target.batteryView = finder.castView(view, R.id.room_phone_status_battery_pr, "field 'batteryView'");
        view = finder.findRequiredView(source, R.id.top_bar_name_hd, "field 'lNameView'");
        target.lNameView = finder.castView(view, R.id.top_bar_name_hd, "field 'lNameView'");
        view = finder.findRequiredView(source, R.id.topbar_number, "field 'lOnlineView'");
        target.lOnlineView = finder.castView(view, R.id.topbar_number, "field 'lOnlineView'");
        view = finder.findRequiredView(source, R.id.room_avatar, "field 'lAvatarView'");
        target.lAvatarView = finder.castView(view, R.id.room_avatar, "field 'lAvatarView'");
        view = finder.findRequiredView(source, R.id.room_subscription_icon, "field 'lFollowView'");
        target.lFollowView = finder.castView(view, R.id.room_subscription_icon, "field 'lFollowView'");
        view = finder.findRequiredView(source, R.id.room_subscription_txt, "field 'lFollowCountView'");
        target.lFollowCountView = finder.castView(view, R.id.room_subscription_txt, "field 'lFollowCountView'");
        // The listener is registered on room_subscription_layout, while lFollowView and
        // lFollowCountView just above are only stored. The handler sees the layout view as its
        // argument even when those two are what is displayed.
        view = finder.findRequiredView(source, R.id.room_subscription_layout, "field 'lFollowLayout' and method 'onRoomClick'");
        target.lFollowLayout = finder.castView(view, R.id.room_subscription_layout, "field 'lFollowLayout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_nickname_l, "field 'lNickName'");
        target.lNickName = finder.castView(view, R.id.room_nickname_l, "field 'lNickName'");
        view = finder.findRequiredView(source, R.id.room_id_l, "field 'lId'");
        target.lId = finder.castView(view, R.id.room_id_l, "field 'lId'");
        view = finder.findRequiredView(source, R.id.landscape_gifts, "field 'lGifts' and method 'onRoomClick'");
        target.lGifts = finder.castView(view, R.id.landscape_gifts, "field 'lGifts'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_phone_status_battery, "field 'lBattery'");
        target.lBattery = finder.castView(view, R.id.room_phone_status_battery, "field 'lBattery'");
        view = finder.findRequiredView(source, R.id.live_select_imgv, "field 'mMoveSelectImgv'");
        target.mMoveSelectImgv = finder.castView(view, R.id.live_select_imgv, "field 'mMoveSelectImgv'");
        view = finder.findRequiredView(source, R.id.btn_danma_controller_icon, "field 'barrageIcon'");
        target.barrageIcon = finder.castView(view, R.id.btn_danma_controller_icon, "field 'barrageIcon'");
        view = finder.findRequiredView(source, R.id.btn_danma_controller_txt, "field 'barrageStatus'");
        target.barrageStatus = finder.castView(view, R.id.btn_danma_controller_txt, "field 'barrageStatus'");
        // From here on each id gets a listener but no field. The activity keeps no reference to
        // these views, unbind does not touch them, and their listeners remain attached to the
        // views themselves.
        view = finder.findRequiredView(source, R.id.back_btn_hd, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_top_bar_orientation, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_top_bar_share_icon, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        // onRoomClick receives the view whose listener fired. For this control that is the
        // btn_danma_controller_layout view, not the icon or text bound to barrageIcon and
        // barrageStatus earlier.
        view = finder.findRequiredView(source, R.id.btn_danma_controller_layout, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.btn_danma_chat_layout, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_operate_share, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.room_landscape, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        // chat_private_txt has its own listener, separate from chat_private bound earlier. Both
        // forward to onRoomClick with different views, so the handler must cover both ids for taps
        // on either to behave the same.
        view = finder.findRequiredView(source, R.id.chat_private_txt, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.forum_add_emotion, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        // Only the tapped view is passed along. Anything the handler needs besides it, such as the
        // content of mInputEdt, has to come from fields bound earlier in this method.
        view = finder.findRequiredView(source, R.id.live_chat_send, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_bottom_show_gift, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.live_bottom_avatar, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
        // Last step of bind. Reaching the end without an exception means every field that unbind
        // clears has been assigned a view.
        view = finder.findRequiredView(source, R.id.live_fullscreen_btn, "method 'onRoomClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onRoomClick(p0);
            }
        });
    }

    /**
     * Sets each field that bind assigned back to null, in the same order, so the activity drops
     * its references to the layout views. It does not remove click listeners or touch the
     * click-only views. Calling it before bind or twice just writes null again.
     */
    @Override public void unbind(T target) {
        target.mUserInfoView = null;
        target.mGiveView = null;
        target.mLandscapeGiftView = null;
        target.mListView = null;
        target.mEmotionView = null;
        target.mBottomFlay = null;
        target.mNoLiveImgv = null;
        target.mBottomOperateLlay = null;
        target.mChatInputLlay = null;
        target.mFollowStatusView = null;
        target.mFollowStatusTv = null;
        target.mFanCountTv = null;
        target.mUserCountTv = null;
        target.mInputEdt = null;
        target.mBackBtn = null;
        target.mAudioVideoBtn = null;
        target.mBgBtn = null;
        target.mOperateLlay = null;
        target.mLoadingView = null;
        target.mSurface = null;
        target.playLay = null;
        target.chatToBtn = null;
        target.chatPrivate = null;
        target.chatOprLayout = null;
        target.roomContainer = null;
        target.giftShowLayout = null;
        target.giftShowImg = null;
        target.giftShowNum = null;
        target.giftShowBy = null;
        target.giftShowTo = null;
        target.uMenu = null;
        target.uMenuUsername = null;
        target.uMenuChat = null;
        target.uMenuGive = null;
        target.uMenuMute = null;
        target.uMenuBoot = null;
        target.landscapeBanner = null;
        target.landscapeBottom = null;
        target.networkView = null;
        target.networkTextView = null;
        target.batteryPercentage = null;
        target.batteryView = null;
        target.lNameView = null;
        target.lOnlineView = null;
        target.lAvatarView = null;
        target.lFollowView = null;
        target.lFollowCountView = null;
        target.lFollowLayout = null;
        target.lNickName = null;
        target.lId = null;
        target.lGifts = null;
        target.lBattery = null;
        target.mMoveSelectImgv = null;
        target.barrageIcon = null;
        // After this returns, activity code reading any of these fields gets null, so work that
        // uses them must finish before unbind runs or must check for null first.
        target.barrageStatus = null;
    }
}
