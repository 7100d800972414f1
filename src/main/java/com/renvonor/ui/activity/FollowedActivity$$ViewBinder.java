/*
 * Attaches FollowedActivity's navigation bar, list view, loading view and swipe refresh layout.
 * bind looks up each view by id in source and casts it into the matching field, and unbind clears
 * all four fields to null.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class FollowedActivity$$ViewBinder<T extends com.renvonor.ui.activity.FollowedActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.followed_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.followed_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.followed_list_lv, "field 'mFollowedLv'");
    target.mFollowedLv = finder.castView(view, R.id.followed_list_lv, "field 'mFollowedLv'");
    view = finder.findRequiredView(source, R.id.followed_list_ldv, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.followed_list_ldv, "field 'mLoadingView'");
    // This view comes from the talent_list_swipe id rather than a followed_ id, so the layout must
    // use that exact id.
    view = finder.findRequiredView(source, R.id.talent_list_swipe, "field 'mSwipeRefLayout'");
    target.mSwipeRefLayout = finder.castView(view, R.id.talent_list_swipe, "field 'mSwipeRefLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mNavBar = null;
    target.mFollowedLv = null;
    target.mLoadingView = null;
    target.mSwipeRefLayout = null;
  }
}
