/*
 * Looks up each view of a user list row by resource id, casts it to the holder field's type and
 * stores it in the ViewHolder, then routes clicks on the row container to the holder's clickItem
 * method. bind must run before the adapter reads any of these fields. findRequiredView fails with
 * the quoted field description if an id is missing from the inflated layout. unbind nulls every
 * field that bind set, so the holder no longer references the row's views.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.CircleImageView;
import com.synolia.R;

public class UserListAdapter$ViewHolder$$ViewBinder<T extends UserListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.anchor_list_item, "field 'userItem' and method 'clickItem'");
    target.userItem = finder.castView(view, R.id.anchor_list_item, "field 'userItem'");
    // The listener goes on the same container view just stored in userItem;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap calls
    // clickItem once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.clickItem(view);
      }
    });
    view = finder.findRequiredView(source, R.id.anchor_list_item_rangkimgv, "field 'rankIcon'");
    target.rankIcon = finder.castView(view, R.id.anchor_list_item_rangkimgv, "field 'rankIcon'");
    view = finder.findRequiredView(source, R.id.anchor_list_item_rangktv, "field 'rank'");
    target.rank = finder.castView(view, R.id.anchor_list_item_rangktv, "field 'rank'");
    view = finder.findRequiredView(source, R.id.anchor_list_item_avatorimgv, "field 'userAvator'");
    target.userAvator = finder.castView(view, R.id.anchor_list_item_avatorimgv, "field 'userAvator'");
    view = finder.findRequiredView(source, R.id.anchor_list_item_anchortv, "field 'userName'");
    target.userName = finder.castView(view, R.id.anchor_list_item_anchortv, "field 'userName'");
    view = finder.findRequiredView(source, R.id.anchor_list_item_rangklevel_imgv, "field 'userLevel'");
    target.userLevel = finder.castView(view, R.id.anchor_list_item_rangklevel_imgv, "field 'userLevel'");
  }

  /**
   * Only the field references are cleared; the click listener set in bind remains on the view.
   */
  @Override public void unbind(T target) {
    target.userItem = null;
    target.rankIcon = null;
    target.rank = null;
    target.userAvator = null;
    target.userName = null;
    target.userLevel = null;
  }
}
