/*
 * Connects AgencyActivity's three annotated view fields to the views with matching ids, and clears
 * them again on unbind.
 */
package com.renvonor.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.NavigationBar;
import com.viewpagerindicator.TabPageIndicator;
import com.synolia.R;

public class AgencyActivity$$ViewBinder<T extends AgencyActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is absent from the source,
   * and castView casts the found view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agency_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.agency_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.agency_tab_indicator, "field 'mTabIndicator'");
    target.mTabIndicator = finder.castView(view, R.id.agency_tab_indicator, "field 'mTabIndicator'");
    view = finder.findRequiredView(source, R.id.agency_vp, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.agency_vp, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mNavBar = null;
    target.mTabIndicator = null;
    target.mViewPager = null;
  }
}
