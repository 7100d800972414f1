/*
 * Connects a chat row's layout to the fields of RoomChatAdapter.ViewHolder. bind looks up each of
 * fourteen views by resource id under the source view and stores it in the matching field, cast to
 * that field's type. unbind sets the same fourteen fields back to null. A view that is missing or
 * of the wrong type stops binding with an error that names the field.
 */
package com.renvonor.adapter;

import android.view.View;

import com.synolia.R;

/**
 * The bound on T lets this binder fill the holder or any subclass of it, since it writes only the
 * holder's own fields, which are visible within the package.
 */
public class RoomChatAdapter$ViewHolder$$ViewBinder<T extends RoomChatAdapter.ViewHolder>
    implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Called through ButterKnife.bind(this, view) in the holder's constructor, where source is the
   * inflated row, so every id is searched within that one row. The quoted field names are used
   * only as text for the error when a lookup or cast fails.
   */
  @Override public void bind(butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_item_avator_imgv, "field 'avatorImgv'");
    target.avatorImgv = finder.castView(view, R.id.chat_item_avator_imgv, "field 'avatorImgv'");
    view = finder.findRequiredView(source, R.id.chat_content_layout, "field 'chatLayout'");
    target.chatLayout = finder.castView(view, R.id.chat_content_layout, "field 'chatLayout'");
    view = finder.findRequiredView(source, R.id.chat_item_level_imgv, "field 'fromLvl'");
    target.fromLvl = finder.castView(view, R.id.chat_item_level_imgv, "field 'fromLvl'");
    view = finder.findRequiredView(source, R.id.chat_item_username_tv, "field 'fromUser'");
    target.fromUser = finder.castView(view, R.id.chat_item_username_tv, "field 'fromUser'");
    view = finder.findRequiredView(source, R.id.chat_item_useraction_tv, "field 'cType'");
    target.cType = finder.castView(view, R.id.chat_item_useraction_tv, "field 'cType'");
    view = finder.findRequiredView(source, R.id.chat_to_user_tv, "field 'toUser'");
    target.toUser = finder.castView(view, R.id.chat_to_user_tv, "field 'toUser'");
    view = finder.findRequiredView(source, R.id.chat_item_cotent_pre, "field 'actionType'");
    target.actionType = finder.castView(view, R.id.chat_item_cotent_pre, "field 'actionType'");
    view = finder.findRequiredView(source, R.id.chat_item_gift_imgv, "field 'resImage'");
    target.resImage = finder.castView(view, R.id.chat_item_gift_imgv, "field 'resImage'");
    view = finder.findRequiredView(source, R.id.chat_item_cotent_tv, "field 'actionContent'");
    target.actionContent = finder.castView(view, R.id.chat_item_cotent_tv, "field 'actionContent'");
    view = finder.findRequiredView(source, R.id.notice_content_layout, "field 'noticeLayout'");
    target.noticeLayout = finder.castView(view, R.id.notice_content_layout, "field 'noticeLayout'");
    view = finder.findRequiredView(source, R.id.notice_from_user_tv, "field 'nFrom'");
    target.nFrom = finder.castView(view, R.id.notice_from_user_tv, "field 'nFrom'");
    view = finder.findRequiredView(source, R.id.notice_type_tv, "field 'nType'");
    target.nType = finder.castView(view, R.id.notice_type_tv, "field 'nType'");
    view = finder.findRequiredView(source, R.id.notice_to_user_tv, "field 'nTo'");
    target.nTo = finder.castView(view, R.id.notice_to_user_tv, "field 'nTo'");
    view = finder.findRequiredView(source, R.id.notice_desc_tv, "field 'nDesc'");
    target.nDesc = finder.castView(view, R.id.notice_desc_tv, "field 'nDesc'");
  }

  /**
   * Drops every view reference that bind set, so reading any of these fields afterwards gives null
   * until bind runs again.
   */
  @Override public void unbind(T target) {
    target.avatorImgv = null;
    target.chatLayout = null;
    target.fromLvl = null;
    target.fromUser = null;
    target.cType = null;
    target.toUser = null;
    target.actionType = null;
    target.resImage = null;
    target.actionContent = null;
    target.noticeLayout = null;
    target.nFrom = null;
    target.nType = null;
    target.nTo = null;
    target.nDesc = null;
  }
}
