/*
 * Binds the loading footer's progress bar from a row view into a LoadingViewHolder and clears it
 * again on unbind; findRequiredView fails with the quoted field description if footer_load_llay is
 * absent.
 */
package com.renvonor.adapter;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.synolia.R;

public class UserListAdapter$LoadingViewHolder$$ViewBinder<T extends UserListAdapter.LoadingViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.footer_load_llay, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.footer_load_llay, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
  }
}
