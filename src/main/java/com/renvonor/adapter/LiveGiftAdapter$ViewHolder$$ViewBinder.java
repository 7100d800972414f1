/*
 * Binds the five views of one gift row into a LiveGiftAdapter.ViewHolder and releases them again.
 * bind looks up each id in the source with findRequiredView, then castView assigns the view to the
 * matching field; unbind sets the same five fields back to null.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class LiveGiftAdapter$ViewHolder$$ViewBinder<T extends LiveGiftAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error findRequiredView raises when the id is missing from
    // the source, so each of these ids must exist in the row layout.
    view = finder.findRequiredView(source, R.id.live_gift_sender_image, "field 'senderImage'");
    target.senderImage = finder.castView(view, R.id.live_gift_sender_image, "field 'senderImage'");
    view = finder.findRequiredView(source, R.id.live_gift_sender_name, "field 'senderName'");
    target.senderName = finder.castView(view, R.id.live_gift_sender_name, "field 'senderName'");
    view = finder.findRequiredView(source, R.id.live_gift_name, "field 'giftName'");
    target.giftName = finder.castView(view, R.id.live_gift_name, "field 'giftName'");
    view = finder.findRequiredView(source, R.id.live_gift_image, "field 'giftImage'");
    target.giftImage = finder.castView(view, R.id.live_gift_image, "field 'giftImage'");
    view = finder.findRequiredView(source, R.id.live_gift_num, "field 'giftNum'");
    target.giftNum = finder.castView(view, R.id.live_gift_num, "field 'giftNum'");
  }

  /**
   * After this the holder keeps no view references, so its fields must not be used until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.senderImage = null;
    target.senderName = null;
    target.giftName = null;
    target.giftImage = null;
    target.giftNum = null;
  }
}
