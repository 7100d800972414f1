/*
 * Attaches FollowerActivity's navigation bar, recycler view, swipe refresh layout and loading
 * view. bind looks each one up by id in source and casts it into its field, and unbind sets all
 * four back to null.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class FollowerActivity$$ViewBinder<T extends com.renvonor.ui.activity.FollowerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call throws, naming the field, when the id is missing from source, so
    // the layout needs all four ids.
    view = finder.findRequiredView(source, R.id.users_nav_bar, "field 'navBar'");
    target.navBar = finder.castView(view, R.id.users_nav_bar, "field 'navBar'");
    view = finder.findRequiredView(source, R.id.users_rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.users_rv_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.users_layout_refresh, "field 'mRefreshView'");
    target.mRefreshView = finder.castView(view, R.id.users_layout_refresh, "field 'mRefreshView'");
    view = finder.findRequiredView(source, R.id.users_lv_loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.users_lv_loading, "field 'mLoadingView'");
  }

  @Override
  public void unbind(T target) {
    target.navBar = null;
    target.mRecyclerView = null;
    target.mRefreshView = null;
    target.mLoadingView = null;
  }
}
