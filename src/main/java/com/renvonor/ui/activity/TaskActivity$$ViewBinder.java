/*
 * Looks up the three views that TaskActivity needs by resource id within the given source and
 * stores them in its fields. unbind clears those same fields. findRequiredView fails when an id is
 * absent, and the quoted string names the field for that error.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class TaskActivity$$ViewBinder<T extends com.renvonor.ui.activity.TaskActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ty_me_task_lv, "field 'mTaskLv'");
    target.mTaskLv = finder.castView(view, R.id.ty_me_task_lv, "field 'mTaskLv'");
    view = finder.findRequiredView(source, R.id.task_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.task_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.task_list_ldv, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.task_list_ldv, "field 'mLoadingView'");
  }

  /**
   * Clears only the fields that bind set, leaving the views themselves untouched.
   */
  @Override public void unbind(T target) {
    target.mTaskLv = null;
    target.mNavBar = null;
    target.mLoadingView = null;
  }
}
