/*
 * Binds the eleven views of a live_message row into a LiveMessageAdapter.ViewHolder and releases
 * them. bind fetches each id with findRequiredView and casts it into the matching field: six views
 * belong to the chat part of the row and five to the notice part. Both sets are bound on the same
 * holder because LiveMessageAdapter switches between the two parts per message. unbind nulls every
 * field.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class LiveMessageAdapter$ViewHolder$$ViewBinder<T extends LiveMessageAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error raised when the id is missing, so the layout must
    // contain every id here.
    view = finder.findRequiredView(source, R.id.msg_username_tv, "field 'fromUser'");
    target.fromUser = finder.castView(view, R.id.msg_username_tv, "field 'fromUser'");
    view = finder.findRequiredView(source, R.id.msg_username_suffix_tv, "field 'msgSuffixTv'");
    target.msgSuffixTv = finder.castView(view, R.id.msg_username_suffix_tv, "field 'msgSuffixTv'");
    view = finder.findRequiredView(source, R.id.chat_item_cotent_pre, "field 'actionType'");
    target.actionType = finder.castView(view, R.id.chat_item_cotent_pre, "field 'actionType'");
    view = finder.findRequiredView(source, R.id.chat_item_gift_imgv, "field 'resImage'");
    target.resImage = finder.castView(view, R.id.chat_item_gift_imgv, "field 'resImage'");
    view = finder.findRequiredView(source, R.id.chat_item_cotent_tv, "field 'actionContent'");
    target.actionContent = finder.castView(view, R.id.chat_item_cotent_tv, "field 'actionContent'");
    // chatLayout and noticeLayout are the two containers whose visibility LiveMessageAdapter
    // toggles; since every view is required, the layout must hold both even though a row shows
    // one.
    view = finder.findRequiredView(source, R.id.chat_content_layout, "field 'chatLayout'");
    target.chatLayout = finder.castView(view, R.id.chat_content_layout, "field 'chatLayout'");
    view = finder.findRequiredView(source, R.id.notice_from_user_tv, "field 'nFrom'");
    target.nFrom = finder.castView(view, R.id.notice_from_user_tv, "field 'nFrom'");
    view = finder.findRequiredView(source, R.id.notice_type_tv, "field 'nType'");
    target.nType = finder.castView(view, R.id.notice_type_tv, "field 'nType'");
    view = finder.findRequiredView(source, R.id.notice_to_user_tv, "field 'nTo'");
    target.nTo = finder.castView(view, R.id.notice_to_user_tv, "field 'nTo'");
    view = finder.findRequiredView(source, R.id.notice_desc_tv, "field 'nDesc'");
    target.nDesc = finder.castView(view, R.id.notice_desc_tv, "field 'nDesc'");
    view = finder.findRequiredView(source, R.id.notice_content_layout, "field 'noticeLayout'");
    target.noticeLayout = finder.castView(view, R.id.notice_content_layout, "field 'noticeLayout'");
  }

  /**
   * After unbind the holder holds no views, and binding a row to it would fail until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.fromUser = null;
    target.msgSuffixTv = null;
    target.actionType = null;
    target.resImage = null;
    target.actionContent = null;
    target.chatLayout = null;
    target.nFrom = null;
    target.nType = null;
    target.nTo = null;
    target.nDesc = null;
    target.noticeLayout = null;
  }
}
