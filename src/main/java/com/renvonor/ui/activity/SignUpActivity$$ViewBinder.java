/*
 * Attaches the sign-up screen's navigation bar and three text fields to the target. Each is found
 * with findRequiredView, so a missing id fails at bind time. This binder attaches no click
 * listener, and unbind clears the four fields.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class SignUpActivity$$ViewBinder<T extends SignUpActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.regist_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.regist_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.regist_account, "field 'accountEdt'");
    target.accountEdt = finder.castView(view, R.id.regist_account, "field 'accountEdt'");
    view = finder.findRequiredView(source, R.id.regist_password, "field 'passwordEdt'");
    target.passwordEdt = finder.castView(view, R.id.regist_password, "field 'passwordEdt'");
    view = finder.findRequiredView(source, R.id.regist_email, "field 'emailEdt'");
    target.emailEdt = finder.castView(view, R.id.regist_email, "field 'emailEdt'");
  }

  /**
   * Clears exactly the four fields bind set.
   */
  @Override public void unbind(T target) {
    target.mNavBar = null;
    target.accountEdt = null;
    target.passwordEdt = null;
    target.emailEdt = null;
  }
}
