/*
 * Binds TalentView's three annotated fields to views found by id, failing through findRequiredView
 * when one is missing; unbind sets them back to null.
 */
package com.renvonor.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

// Generated code from Butter Knife. Do not modify!
public class TalentView$$ViewBinder<T extends com.renvonor.ui.view.TalentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only used in the failure message.
    view = finder.findRequiredView(source, R.id.agency_talent_list_lv, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.agency_talent_list_lv, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.agency_talent_list_swiperl, "field 'mSwipeRefLayout'");
    target.mSwipeRefLayout = finder.castView(view, R.id.agency_talent_list_swiperl, "field 'mSwipeRefLayout'");
    view = finder.findRequiredView(source, R.id.talent_list_ldv, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.talent_list_ldv, "field 'mLoadingView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mSwipeRefLayout = null;
    target.mLoadingView = null;
  }
}
