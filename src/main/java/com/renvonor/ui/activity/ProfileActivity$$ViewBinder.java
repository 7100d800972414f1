/*
 * Copies seven views out of a ProfileActivity's inflated layout into the activity's
 * package-visible fields, and clears those fields again on unbind. Each field is filled by looking
 * the view up by resource id and then casting it to the field's declared type. The quoted field
 * name is used only in the error raised when a view is missing or has the wrong type.
 */
package com.renvonor.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.NavigationBar;
import com.synolia.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails at bind time if its id is absent from source, so the layout must
   * contain all seven ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_avatarimgv, "field 'mAvatarImgv'");
    target.mAvatarImgv = finder.castView(view, R.id.profile_avatarimgv, "field 'mAvatarImgv'");
    view = finder.findRequiredView(source, R.id.profile_nickname, "field 'mNickNameTv'");
    target.mNickNameTv = finder.castView(view, R.id.profile_nickname, "field 'mNickNameTv'");
    view = finder.findRequiredView(source, R.id.profile_sex, "field 'mSexImgv'");
    target.mSexImgv = finder.castView(view, R.id.profile_sex, "field 'mSexImgv'");
    view = finder.findRequiredView(source, R.id.profile_area, "field 'mAreaTv'");
    target.mAreaTv = finder.castView(view, R.id.profile_area, "field 'mAreaTv'");
    view = finder.findRequiredView(source, R.id.profile_birthday, "field 'mBirthDayTv'");
    target.mBirthDayTv = finder.castView(view, R.id.profile_birthday, "field 'mBirthDayTv'");
    view = finder.findRequiredView(source, R.id.profile_email, "field 'mEmailTv'");
    target.mEmailTv = finder.castView(view, R.id.profile_email, "field 'mEmailTv'");
    view = finder.findRequiredView(source, R.id.profile_nav_bar, "field 'mNbar'");
    target.mNbar = finder.castView(view, R.id.profile_nav_bar, "field 'mNbar'");
  }

  /**
   * Nulls every bound field so the activity no longer holds on to its views.
   */
  @Override public void unbind(T target) {
    target.mAvatarImgv = null;
    target.mNickNameTv = null;
    target.mSexImgv = null;
    target.mAreaTv = null;
    target.mBirthDayTv = null;
    target.mEmailTv = null;
    target.mNbar = null;
  }
}
