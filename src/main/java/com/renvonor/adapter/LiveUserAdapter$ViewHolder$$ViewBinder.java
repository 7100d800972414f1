/*
 * Binds the avatar view into a LiveUserAdapter.ViewHolder and routes its clicks to clickUser
 * through a DebouncingOnClickListener, which ignores rapid repeated clicks. unbind only nulls the
 * field and leaves the listener on the view.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.synolia.R;

public class LiveUserAdapter$ViewHolder$$ViewBinder<T extends LiveUserAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.live_user_image, "field 'userImage' and method 'clickUser'");
    target.userImage = finder.castView(view, R.id.live_user_image, "field 'userImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickUser(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.userImage = null;
  }
}
