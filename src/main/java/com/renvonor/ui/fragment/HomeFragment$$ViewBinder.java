/*
 * Looks up HomeFragment's pager and loading view by id in the inflated layout and assigns them to
 * its fields; unbind clears both. A missing id makes findRequiredView fail, naming the quoted
 * field.
 */
package com.renvonor.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class HomeFragment$$ViewBinder<T extends com.renvonor.ui.fragment.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.home_vp, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.home_ldv, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.home_ldv, "field 'mLoadingView'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mLoadingView = null;
  }
}
