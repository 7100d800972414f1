/*
 * Wires a room-list row's views into a RoomListAdapter.ViewHolder and clears them again. bind
 * looks up each id in the source view through the Finder, casts it to the field's type and stores
 * it. The paired column views are gathered into two-element arrays, with the first column at index
 * 0 and the second at index 1. unbind sets each of those fields back to null so the holder stops
 * referencing the row's views.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.synolia.R;

/**
 * T is bounded by RoomListAdapter.ViewHolder, so the binder can write that holder's
 * package-private fields directly from the same package.
 */
public class RoomListAdapter$ViewHolder$$ViewBinder<T extends RoomListAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is missing from the
    // inflated view, so every id used here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.room_category_layout, "field 'roomCategoryLayout'");
    target.roomCategoryLayout = finder.castView(view, R.id.room_category_layout, "field 'roomCategoryLayout'");
    view = finder.findRequiredView(source, R.id.room_category_divider, "field 'roomCategoryDivider'");
    target.roomCategoryDivider = finder.castView(view, R.id.room_category_divider, "field 'roomCategoryDivider'");
    view = finder.findRequiredView(source, R.id.room_category_name, "field 'roomCategoryName'");
    target.roomCategoryName = finder.castView(view, R.id.room_category_name, "field 'roomCategoryName'");
    view = finder.findRequiredView(source, R.id.live_item_col2_content, "field 'col2Content'");
    target.col2Content = finder.castView(view, R.id.live_item_col2_content, "field 'col2Content'");
    // Array order matters: RoomListAdapter indexes each array with 0 for the left room and 1 for
    // the right, so the col1 ids must stay first.
    target.cols = Finder.arrayOf(finder.<LinearLayout>findRequiredView(source, R.id.live_item_col1, "field 'cols'"), finder.<LinearLayout>findRequiredView(source, R.id.live_item_col2, "field 'cols'"));
    target.liveImgvs = Finder.arrayOf(finder.<ImageView>findRequiredView(source, R.id.live_item_col1_imgv, "field 'liveImgvs'"), finder.<ImageView>findRequiredView(source, R.id.live_item_col2_imgv, "field 'liveImgvs'"));
    target.liveTvs = Finder.arrayOf(finder.<TextView>findRequiredView(source, R.id.live_item_col1_tv, "field 'liveTvs'"), finder.<TextView>findRequiredView(source, R.id.live_item_col2_tv, "field 'liveTvs'"));
    target.statusImgvs = Finder.arrayOf(finder.<ImageView>findRequiredView(source, R.id.live_item_col1_status_imgv, "field 'statusImgvs'"), finder.<ImageView>findRequiredView(source, R.id.live_item_col2_status_imgv, "field 'statusImgvs'"));
    target.countTvs = Finder.arrayOf(finder.<TextView>findRequiredView(source, R.id.live_item_col1_count_tv, "field 'countTvs'"), finder.<TextView>findRequiredView(source, R.id.live_item_col2_count_tv, "field 'countTvs'"));
    target.colsimg = Finder.arrayOf(finder.<ImageView>findRequiredView(source, R.id.col1img, "field 'colsimg'"), finder.<ImageView>findRequiredView(source, R.id.col2img, "field 'colsimg'"));
  }

  /**
   * Must null exactly the fields bind sets; a field added to bind but left out here keeps holding
   * its view after unbinding.
   */
  @Override public void unbind(T target) {
    target.roomCategoryLayout = null;
    target.roomCategoryDivider = null;
    target.roomCategoryName = null;
    target.col2Content = null;
    target.cols = null;
    target.liveImgvs = null;
    target.liveTvs = null;
    target.statusImgvs = null;
    target.countTvs = null;
    target.colsimg = null;
  }
}
