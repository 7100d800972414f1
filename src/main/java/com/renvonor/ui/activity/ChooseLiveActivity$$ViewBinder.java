/*
 * Binds ChooseLiveActivity's navigation bar to mNavBar and routes taps on nav_bar_opr to settings
 * through a debouncing listener that drops rapid repeat taps. unbind clears only mNavBar.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class ChooseLiveActivity$$ViewBinder<T extends ChooseLiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.nav_bar_opr, "method 'settings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.settings(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNavBar = null;
  }
}
