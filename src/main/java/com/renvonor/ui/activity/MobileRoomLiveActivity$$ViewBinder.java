/*
 * Finds each view of the live-room layout by id in the given source and stores it in the matching
 * field of a MobileRoomLiveActivity. It also wires nine views to the activity's single
 * onClick(View), each through ButterKnife's debouncing listener. bind must run after the layout
 * exists, because every lookup is required: a missing id or a view of the wrong class throws at
 * once, with the description string naming the field. unbind sets the same fields back to null,
 * but the click listeners stay attached to the views.
 */
package com.renvonor.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.videoplayer.PlaySurface;
import com.synolia.R;

/**
 * Generic over T, so the same binder serves any subclass of the activity that inherits these
 * package-visible fields.
 */
public class MobileRoomLiveActivity$$ViewBinder<T extends MobileRoomLiveActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every id, so each field is read from its own lookup before
   * the next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // castView takes its target class from the field being assigned. Changing a field's declared
    // type in the activity changes the cast here, and a layout view of another class then fails at
    // bind time.
    view = finder.findRequiredView(source, R.id.mobile_room_play, "field 'playSurface'");
    target.playSurface = finder.castView(view, R.id.mobile_room_play, "field 'playSurface'");
    // Two background image views are bound. The activity later hides only roomBg2, once the stream
    // has loaded.
    view = finder.findRequiredView(source, R.id.mobile_room_bg, "field 'roomBg'");
    target.roomBg = finder.castView(view, R.id.mobile_room_bg, "field 'roomBg'");
    view = finder.findRequiredView(source, R.id.mobile_room_bg2, "field 'roomBg2'");
    target.roomBg2 = finder.castView(view, R.id.mobile_room_bg2, "field 'roomBg2'");
    view = finder.findRequiredView(source, R.id.mobile_room_no_live, "field 'roomNoLive'");
    target.roomNoLive = finder.castView(view, R.id.mobile_room_no_live, "field 'roomNoLive'");
    view = finder.findRequiredView(source, R.id.mobile_room_messages, "field 'msgRv'");
    target.msgRv = finder.castView(view, R.id.mobile_room_messages, "field 'msgRv'");
    view = finder.findRequiredView(source, R.id.mobile_room_talent_image, "field 'talentImage'");
    target.talentImage = finder.castView(view, R.id.mobile_room_talent_image, "field 'talentImage'");
    view = finder.findRequiredView(source, R.id.mobile_room_talent_name, "field 'talentName'");
    target.talentName = finder.castView(view, R.id.mobile_room_talent_name, "field 'talentName'");
    view = finder.findRequiredView(source, R.id.mobile_room_online_number, "field 'roomOnlineTx'");
    target.roomOnlineTx = finder.castView(view, R.id.mobile_room_online_number, "field 'roomOnlineTx'");
    view = finder.findRequiredView(source, R.id.mobile_room_online, "field 'roomOnlineRv'");
    target.roomOnlineRv = finder.castView(view, R.id.mobile_room_online, "field 'roomOnlineRv'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_name, "field 'liveDialogName'");
    target.liveDialogName = finder.castView(view, R.id.mobile_room_dialog_name, "field 'liveDialogName'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_userid, "field 'liveDialogUserid'");
    target.liveDialogUserid = finder.castView(view, R.id.mobile_room_dialog_userid, "field 'liveDialogUserid'");
    // Profile, follow and unfollow are both fields and click targets. The field gets the cast
    // result, and the listener goes on the same view object found by this lookup.
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_profile, "field 'liveDialogProfile' and method 'onClick'");
    target.liveDialogProfile = finder.castView(view, R.id.mobile_room_dialog_profile, "field 'liveDialogProfile'");
    // Every listener forwards to target.onClick, which dispatches on view.getId(). A new clickable
    // id therefore needs both a listener here and a case in that switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_avatar, "field 'liveDialogAvatar'");
    target.liveDialogAvatar = finder.castView(view, R.id.mobile_room_dialog_avatar, "field 'liveDialogAvatar'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_user_desc, "field 'dialogUserDesc'");
    target.dialogUserDesc = finder.castView(view, R.id.mobile_room_dialog_user_desc, "field 'dialogUserDesc'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_follow_count, "field 'dialogFollowCount'");
    target.dialogFollowCount = finder.castView(view, R.id.mobile_room_dialog_follow_count, "field 'dialogFollowCount'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_fans_count, "field 'dialogFansCount'");
    target.dialogFansCount = finder.castView(view, R.id.mobile_room_dialog_fans_count, "field 'dialogFansCount'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_follow, "field 'liveDialogFollow' and method 'onClick'");
    target.liveDialogFollow = finder.castView(view, R.id.mobile_room_dialog_follow, "field 'liveDialogFollow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_unfollow, "field 'liveDialogUnfollow' and method 'onClick'");
    target.liveDialogUnfollow = finder.castView(view, R.id.mobile_room_dialog_unfollow, "field 'liveDialogUnfollow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_user_dialog, "field 'liveUserDialog'");
    target.liveUserDialog = finder.castView(view, R.id.mobile_room_user_dialog, "field 'liveUserDialog'");
    // The chat input and the two rows around it. The activity opens and closes chat by swapping
    // the visibility of liveChatLayout and liveChatClickLayout.
    view = finder.findRequiredView(source, R.id.mobile_room_chat_et, "field 'liveChatEt'");
    target.liveChatEt = finder.castView(view, R.id.mobile_room_chat_et, "field 'liveChatEt'");
    view = finder.findRequiredView(source, R.id.mobile_room_chat_layout, "field 'liveChatLayout'");
    target.liveChatLayout = finder.castView(view, R.id.mobile_room_chat_layout, "field 'liveChatLayout'");
    view = finder.findRequiredView(source, R.id.mobile_room_chat_click_layout, "field 'liveChatClickLayout'");
    target.liveChatClickLayout = finder.castView(view, R.id.mobile_room_chat_click_layout, "field 'liveChatClickLayout'");
    view = finder.findRequiredView(source, R.id.mobile_room_gift_layout, "field 'liveGiftLy'");
    target.liveGiftLy = finder.castView(view, R.id.mobile_room_gift_layout, "field 'liveGiftLy'");
    view = finder.findRequiredView(source, R.id.mobile_room_msg_rl, "field 'liveMsgLy'");
    target.liveMsgLy = finder.castView(view, R.id.mobile_room_msg_rl, "field 'liveMsgLy'");
    view = finder.findRequiredView(source, R.id.mobile_room_gift_rv, "field 'giftRv'");
    target.giftRv = finder.castView(view, R.id.mobile_room_gift_rv, "field 'giftRv'");
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_user_level, "field 'dialogUserLevel'");
    target.dialogUserLevel = finder.castView(view, R.id.mobile_room_dialog_user_level, "field 'dialogUserLevel'");
    view = finder.findRequiredView(source, R.id.mobile_room_chat_msg_layout, "field 'bottomOprLayout'");
    target.bottomOprLayout = finder.castView(view, R.id.mobile_room_chat_msg_layout, "field 'bottomOprLayout'");
    // The gift panel. The activity registers itself as its send and background-tap listener in
    // onCreate.
    view = finder.findRequiredView(source, R.id.mobile_room_gift_view, "field 'mobileRoomGiftView'");
    target.mobileRoomGiftView = finder.castView(view, R.id.mobile_room_gift_view, "field 'mobileRoomGiftView'");
    // The last six ids are click-only. No field holds them, so unbind has nothing to clear for
    // them.
    view = finder.findRequiredView(source, R.id.mobile_room_dialog_close, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_user_dialog_bg_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_chat_tv, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_chat_send_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_fullscreen_cancel_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mobile_room_gift_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears exactly the 28 fields assigned in bind. Any activity code that touches them after this
   * sees null.
   */
  @Override public void unbind(T target) {
    target.playSurface = null;
    target.roomBg = null;
    target.roomBg2 = null;
    target.roomNoLive = null;
    target.msgRv = null;
    target.talentImage = null;
    target.talentName = null;
    target.roomOnlineTx = null;
    target.roomOnlineRv = null;
    target.liveDialogName = null;
    target.liveDialogUserid = null;
    target.liveDialogProfile = null;
    target.liveDialogAvatar = null;
    target.dialogUserDesc = null;
    target.dialogFollowCount = null;
    target.dialogFansCount = null;
    target.liveDialogFollow = null;
    target.liveDialogUnfollow = null;
    target.liveUserDialog = null;
    target.liveChatEt = null;
    target.liveChatLayout = null;
    target.liveChatClickLayout = null;
    target.liveGiftLy = null;
    target.liveMsgLy = null;
    target.giftRv = null;
    target.dialogUserLevel = null;
    target.bottomOprLayout = null;
    target.mobileRoomGiftView = null;
  }
}
