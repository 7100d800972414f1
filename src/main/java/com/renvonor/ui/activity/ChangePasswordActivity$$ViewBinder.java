/*
 * Wires ChangePasswordActivity's views to its fields and its submit button to clickConfirm. bind
 * looks up each view by id in source and casts it to the field's type, and findRequiredView fails
 * with the quoted description if a view is missing. The submit listener extends
 * DebouncingOnClickListener, so a rapid second tap is dropped before it reaches clickConfirm.
 * unbind nulls only the four view fields.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class ChangePasswordActivity$$ViewBinder<T extends ChangePasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_pwd_nav, "field 'mNav'");
    target.mNav = finder.castView(view, R.id.change_pwd_nav, "field 'mNav'");
    view = finder.findRequiredView(source, R.id.change_pwd_old, "field 'oldPwdEt'");
    target.oldPwdEt = finder.castView(view, R.id.change_pwd_old, "field 'oldPwdEt'");
    view = finder.findRequiredView(source, R.id.change_pwd_new, "field 'newPwdEt'");
    target.newPwdEt = finder.castView(view, R.id.change_pwd_new, "field 'newPwdEt'");
    view = finder.findRequiredView(source, R.id.change_pwd_confirm, "field 'confirmPwdEt'");
    target.confirmPwdEt = finder.castView(view, R.id.change_pwd_confirm, "field 'confirmPwdEt'");
    view = finder.findRequiredView(source, R.id.change_pwd_submit, "method 'clickConfirm'");
    // The final target is captured by this listener, so every later click reaches the same
    // activity instance that was bound.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickConfirm(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNav = null;
    target.oldPwdEt = null;
    target.newPwdEt = null;
    target.confirmPwdEt = null;
  }
}
