/*
 * Attaches FeedbackActivity's navigation bar and two text fields. bind looks up each view by id in
 * source and casts it into the matching field, and unbind sets the same three fields back to null.
 */
package com.renvonor.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.synolia.R;

public class FeedbackActivity$$ViewBinder<T extends com.renvonor.ui.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the field, if the id is absent, so the layout must contain
    // all three ids.
    view = finder.findRequiredView(source, R.id.feedback_nav_bar, "field 'mNavBar'");
    target.mNavBar = finder.castView(view, R.id.feedback_nav_bar, "field 'mNavBar'");
    view = finder.findRequiredView(source, R.id.feedback_edittext, "field 'mContentEdt'");
    target.mContentEdt = finder.castView(view, R.id.feedback_edittext, "field 'mContentEdt'");
    view = finder.findRequiredView(source, R.id.feedback_contact_edittext, "field 'mContactEdt'");
    target.mContactEdt = finder.castView(view, R.id.feedback_contact_edittext, "field 'mContactEdt'");
  }

  @Override
  public void unbind(T target) {
    target.mNavBar = null;
    target.mContentEdt = null;
    target.mContactEdt = null;
  }
}
