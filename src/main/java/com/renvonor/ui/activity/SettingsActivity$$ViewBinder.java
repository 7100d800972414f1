/*
 * Attaches the settings screen's views to five fields and routes six clickable ids to the target's
 * single onClick method, which tells them apart by view id. Each id is looked up with
 * findRequiredView, so a layout lacking any of them fails at bind time rather than at first use.
 * The sign-out button and the notification row are stored in fields and also get listeners; four
 * rows get only a listener. unbind clears the five fields but leaves the listeners on the views.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.setting_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.setting_logout, "field 'mOperateBtn' and method 'onClick'");
    target.mOperateBtn = finder.castView(view, R.id.setting_logout, "field 'mOperateBtn'");
    // Every id shares this handler. An id with no matching branch in onClick makes the click do
    // nothing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_update_current_version, "field 'curVersionTv'");
    target.curVersionTv = finder.castView(view, R.id.setting_update_current_version, "field 'curVersionTv'");
    view = finder.findRequiredView(source, R.id.setting_change_psw_layout, "field 'changePwd'");
    target.changePwd = finder.castView(view, R.id.setting_change_psw_layout, "field 'changePwd'");
    view = finder.findRequiredView(source, R.id.setting_notification, "field 'notificationSetting' and method 'onClick'");
    target.notificationSetting = finder.castView(view, R.id.setting_notification, "field 'notificationSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    // This id gets no field because only its click is needed. The enclosing
    // setting_change_psw_layout is the field that gets shown or hidden.
    view = finder.findRequiredView(source, R.id.setting_change_psw, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    // The update row is the only one that starts a network request instead of opening a screen.
    view = finder.findRequiredView(source, R.id.setting_update, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_feedback, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting_abount, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears exactly the fields bind set. The four listener-only views have no field to clear.
   */
  @Override public void unbind(T target) {
    target.mNavBar = null;
    target.mOperateBtn = null;
    target.curVersionTv = null;
    target.changePwd = null;
    target.notificationSetting = null;
  }
}
