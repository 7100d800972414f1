/*
 * Attaches the notification settings screen's views to its fields and routes clicks on both
 * switches to onChanged. Each view is looked up with findRequiredView, so bind fails if the layout
 * lacks any of the three ids. unbind clears the same three fields.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class SettingNotificationActivity$$ViewBinder<T extends SettingNotificationActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notify_nav, "field 'notifyNav'");
    target.notifyNav = finder.castView(view, R.id.notify_nav, "field 'notifyNav'");
    view = finder.findRequiredView(source, R.id.notify_follow_switch, "field 'notifyFollowSwitch' and method 'onChanged'");
    target.notifyFollowSwitch = finder.castView(view, R.id.notify_follow_switch, "field 'notifyFollowSwitch'");
    // This is a click handler, not a checked-change listener. A Switch has already toggled by the
    // time its click listener fires, so onChanged reads the new state.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.notify_top_switch, "field 'notifyTopSwitch' and method 'onChanged'");
    target.notifyTopSwitch = finder.castView(view, R.id.notify_top_switch, "field 'notifyTopSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onChanged(p0);
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.notifyNav = null;
    target.notifyFollowSwitch = null;
    target.notifyTopSwitch = null;
  }
}
