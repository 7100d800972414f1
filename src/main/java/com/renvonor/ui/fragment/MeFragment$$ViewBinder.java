/*
 * Connects the views of a MeFragment's inflated layout to its fields and its single click handler,
 * and clears those fields again. bind looks up each view by resource id and stores four of them in
 * the target's fields. It attaches a debouncing listener to eight views, and each listener
 * forwards the tap to target.onClick. unbind nulls the four fields. bind needs the finished
 * layout, because every id is looked up as required.
 */
package com.renvonor.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.CircleImageView;
import com.synolia.R;

public class MeFragment$$ViewBinder<T extends MeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One local, view, is reused for every lookup, so each setOnClickListener call attaches to the
   * view found just before it. The field cast and the listener for an id must therefore stay next
   * to each other.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and method that need this id; ButterKnife puts it in
    // the error it raises when the id is not present in source.
    view = finder.findRequiredView(source, R.id.me_img_head_imgv, "field 'mAvatarImgv' and method 'onClick'");
    target.mAvatarImgv = finder.castView(view, R.id.me_img_head_imgv, "field 'mAvatarImgv'");
    // The debouncing listener ignores a tap while an earlier one is still pending, so fast
    // repeated taps do not each reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The login-status and account text views only get fields; they take no clicks.
    view = finder.findRequiredView(source, R.id.me_tv_login_register, "field 'mLoginStatusTv'");
    target.mLoginStatusTv = finder.castView(view, R.id.me_tv_login_register, "field 'mLoginStatusTv'");
    view = finder.findRequiredView(source, R.id.me_tv_tyaccount, "field 'mAccountTv'");
    target.mAccountTv = finder.castView(view, R.id.me_tv_tyaccount, "field 'mAccountTv'");
    view = finder.findRequiredView(source, R.id.me_live, "field 'meLive' and method 'onClick'");
    target.meLive = finder.castView(view, R.id.me_live, "field 'meLive'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views have no field on the target; they are looked up only to route their
    // clicks to onClick.
    view = finder.findRequiredView(source, R.id.me_task, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_history, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_setting, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_followed, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_chargeview, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_faq, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mAvatarImgv = null;
    target.mLoginStatusTv = null;
    target.mAccountTv = null;
    target.meLive = null;
  }
}
