/*
 * Connects CameraLiveActivity to its layout: bind looks up each needed view in source by resource
 * id, casts it into the matching field of target, and attaches click listeners that all forward to
 * target.onClick. A missing view makes findRequiredView fail at once, and the quoted text names
 * the field or method that needed it. unbind clears the same view fields, so bind must run before
 * any of them is read, and unbind only once the views are no longer used.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.synolia.R;

/**
 * Generic over T, so the same binding also fills the inherited fields of any subclass of the
 * activity.
 */
public class CameraLiveActivity$$ViewBinder<T extends com.renvonor.ui.activity.CameraLiveActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * One local view is reused for every lookup, so each clickable view gets its listener before the
   * next lookup overwrites the variable.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout lacks the id, before any cast is tried; castView then
    // casts to the declared type of the field.
    view = finder.findRequiredView(source, R.id.broadcast_messages, "field 'msgRv'");
    target.msgRv = finder.castView(view, R.id.broadcast_messages, "field 'msgRv'");
    view = finder.findRequiredView(source, R.id.live_talent_image, "field 'talentImage'");
    target.talentImage = finder.castView(view, R.id.live_talent_image, "field 'talentImage'");
    view = finder.findRequiredView(source, R.id.live_talent_name, "field 'talentName'");
    target.talentName = finder.castView(view, R.id.live_talent_name, "field 'talentName'");
    view = finder.findRequiredView(source, R.id.live_room_online_number, "field 'roomOnlineTx'");
    target.roomOnlineTx = finder.castView(view, R.id.live_room_online_number, "field 'roomOnlineTx'");
    view = finder.findRequiredView(source, R.id.live_room_online, "field 'roomOnlineRv'");
    target.roomOnlineRv = finder.castView(view, R.id.live_room_online, "field 'roomOnlineRv'");
    view = finder.findRequiredView(source, R.id.live_dialog_name, "field 'liveDialogName'");
    target.liveDialogName = finder.castView(view, R.id.live_dialog_name, "field 'liveDialogName'");
    view = finder.findRequiredView(source, R.id.live_dialog_userid, "field 'liveDialogUserid'");
    target.liveDialogUserid = finder.castView(view, R.id.live_dialog_userid, "field 'liveDialogUserid'");
    // The text names both the field and onClick because this id feeds a field and a click handler.
    // The listener below goes onto this same view before view is reassigned.
    view = finder.findRequiredView(source, R.id.live_dialog_profile, "field 'liveDialogProfile' and method 'onClick'");
    target.liveDialogProfile = finder.castView(view, R.id.live_dialog_profile, "field 'liveDialogProfile'");
    // DebouncingOnClickListener ignores further clicks until its re-enable runs on the main
    // thread, so a fast double tap reaches onClick once. doClick passes on the clicked view so
    // onClick can switch on its id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_dialog_avatar, "field 'liveDialogAvatar'");
    target.liveDialogAvatar = finder.castView(view, R.id.live_dialog_avatar, "field 'liveDialogAvatar'");
    view = finder.findRequiredView(source, R.id.live_dialog_user_desc, "field 'dialogUserDesc'");
    target.dialogUserDesc = finder.castView(view, R.id.live_dialog_user_desc, "field 'dialogUserDesc'");
    view = finder.findRequiredView(source, R.id.live_dialog_follow_count, "field 'dialogFollowCount'");
    target.dialogFollowCount = finder.castView(view, R.id.live_dialog_follow_count, "field 'dialogFollowCount'");
    view = finder.findRequiredView(source, R.id.live_dialog_fans_count, "field 'dialogFansCount'");
    target.dialogFansCount = finder.castView(view, R.id.live_dialog_fans_count, "field 'dialogFansCount'");
    view = finder.findRequiredView(source, R.id.live_dialog_follow, "field 'liveDialogFollow' and method 'onClick'");
    target.liveDialogFollow = finder.castView(view, R.id.live_dialog_follow, "field 'liveDialogFollow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_dialog_unfollow, "field 'liveDialogUnfollow' and method 'onClick'");
    target.liveDialogUnfollow = finder.castView(view, R.id.live_dialog_unfollow, "field 'liveDialogUnfollow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_user_dialog, "field 'liveUserDialog'");
    target.liveUserDialog = finder.castView(view, R.id.live_user_dialog, "field 'liveUserDialog'");
    view = finder.findRequiredView(source, R.id.live_chat_et, "field 'liveChatEt'");
    target.liveChatEt = finder.castView(view, R.id.live_chat_et, "field 'liveChatEt'");
    view = finder.findRequiredView(source, R.id.live_chat_layout, "field 'liveChatLayout'");
    target.liveChatLayout = finder.castView(view, R.id.live_chat_layout, "field 'liveChatLayout'");
    view = finder.findRequiredView(source, R.id.live_chat_click_layout, "field 'liveChatClickLayout'");
    target.liveChatClickLayout = finder.castView(view, R.id.live_chat_click_layout, "field 'liveChatClickLayout'");
    view = finder.findRequiredView(source, R.id.live_setting, "field 'liveSettingLayout'");
    target.liveSettingLayout = finder.castView(view, R.id.live_setting, "field 'liveSettingLayout'");
    view = finder.findRequiredView(source, R.id.live_setting_light, "field 'liveLight'");
    target.liveLight = finder.castView(view, R.id.live_setting_light, "field 'liveLight'");
    view = finder.findRequiredView(source, R.id.live_gift_layout, "field 'liveGiftLy'");
    target.liveGiftLy = finder.castView(view, R.id.live_gift_layout, "field 'liveGiftLy'");
    view = finder.findRequiredView(source, R.id.live_msg_rl, "field 'liveMsgLy'");
    target.liveMsgLy = finder.castView(view, R.id.live_msg_rl, "field 'liveMsgLy'");
    view = finder.findRequiredView(source, R.id.live_gift_rv, "field 'giftRv'");
    target.giftRv = finder.castView(view, R.id.live_gift_rv, "field 'giftRv'");
    view = finder.findRequiredView(source, R.id.live_dialog_user_level, "field 'dialogUserLevel'");
    target.dialogUserLevel = finder.castView(view, R.id.live_dialog_user_level, "field 'dialogUserLevel'");
    // This lookup and the next three only need a click handler, so no field is assigned. The view
    // must still exist or binding fails.
    view = finder.findRequiredView(source, R.id.live_dialog_close, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_user_dialog_bg_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_chat_tv, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.live_chat_send_btn, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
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
    target.liveSettingLayout = null;
    target.liveLight = null;
    target.liveGiftLy = null;
    target.liveMsgLy = null;
    target.giftRv = null;
    target.dialogUserLevel = null;
  }
}
