package com.renvonor.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

/**
 * Binds FollowerActivity's four annotated fields by view id. Each lookup is required, so a layout
 * lacking any of these ids fails at bind time, before onCreate uses the views.
 */
public class FollowerActivity$$ViewBinder<T extends com.renvonor.ui.activity.FollowerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.users_nav_bar, "field 'navBar'");
    target.navBar = (NavigationBar) finder.castView(view, R.id.users_nav_bar, "field 'navBar'");
    view = (View) finder.findRequiredView(source, R.id.users_rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.users_rv_list, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.users_layout_refresh, "field 'mRefreshView'");
    target.mRefreshView = (SwipeRefreshLayout) finder.castView(view, R.id.users_layout_refresh, "field 'mRefreshView'");
    view = (View) finder.findRequiredView(source, R.id.users_lv_loading, "field 'mLoadingView'");
    target.mLoadingView = (LoadingView) finder.castView(view, R.id.users_lv_loading, "field 'mLoadingView'");
  }

  @Override
  public void unbind(T target) {
    // Drops all four view references on unbind so the activity no longer holds them.
    target.navBar = null;
    target.mRecyclerView = null;
    target.mRefreshView = null;
    target.mLoadingView = null;
  }
}
