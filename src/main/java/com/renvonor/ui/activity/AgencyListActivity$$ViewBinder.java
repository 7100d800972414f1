/*
 * Fills AgencyListActivity's five annotated view fields from the views with matching ids and sets
 * them back to null on unbind.
 */
package com.renvonor.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class AgencyListActivity$$ViewBinder<T extends AgencyListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails binding with the
   * field named in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agencys_nav_bar, "field 'navBar'");
    target.navBar = finder.castView(view, R.id.agencys_nav_bar, "field 'navBar'");
    view = finder.findRequiredView(source, R.id.agencys_rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.agencys_rv_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.agencys_layout_refresh, "field 'mRefreshView'");
    target.mRefreshView = finder.castView(view, R.id.agencys_layout_refresh, "field 'mRefreshView'");
    view = finder.findRequiredView(source, R.id.agencys_lv_loading, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.agencys_lv_loading, "field 'mLoadingView'");
    // myAgencyBtn is found under the nav_bar_opr id rather than an agency-specific one, so the
    // layout must include a view with that id.
    view = finder.findRequiredView(source, R.id.nav_bar_opr, "field 'myAgencyBtn'");
    target.myAgencyBtn = finder.castView(view, R.id.nav_bar_opr, "field 'myAgencyBtn'");
  }

  /**
   * Dropping the references lets the views be released after unbinding.
   */
  @Override public void unbind(T target) {
    target.navBar = null;
    target.mRecyclerView = null;
    target.mRefreshView = null;
    target.mLoadingView = null;
    target.myAgencyBtn = null;
  }
}
