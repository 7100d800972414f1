/*
 * Binds the login screen's four views into a LoginActivity. bind finds each required view by
 * resource id in the given source and casts it into the matching field of the target, and unbind
 * sets the same four fields back to null. bind has to run before the activity reads any of these
 * fields.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails and names the quoted field if the id is missing from the source,
        // so a layout without any of these ids stops binding at that view.
        view = finder.findRequiredView(source, R.id.login_nav_bar, "field 'mNavBar'");
        target.mNavBar = finder.castView(view, R.id.login_nav_bar, "field 'mNavBar'");
        view = finder.findRequiredView(source, R.id.login_account, "field 'accountEdt'");
        target.accountEdt = finder.castView(view, R.id.login_account, "field 'accountEdt'");
        view = finder.findRequiredView(source, R.id.login_password, "field 'passwordEdt'");
        target.passwordEdt = finder.castView(view, R.id.login_password, "field 'passwordEdt'");
        view = finder.findRequiredView(source, R.id.forgot_password, "field 'forgotpass'");
        target.forgotpass = finder.castView(view, R.id.forgot_password, "field 'forgotpass'");
    }

    @Override
    public void unbind(T target) {
        target.mNavBar = null;
        target.accountEdt = null;
        target.passwordEdt = null;
        target.forgotpass = null;
    }
}
