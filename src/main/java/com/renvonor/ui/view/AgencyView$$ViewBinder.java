/*
 * Wires an AgencyView to its inflated layout: bind looks up each required child by id, casts it
 * into the matching package-visible field of the target, and hooks the operation button's clicks
 * to the target's apply method. unbind clears the same eight fields, so bind must run before any
 * field is read, and unbind releases the view references afterwards.
 */
package com.renvonor.ui.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.synolia.R;

public class AgencyView$$ViewBinder<T extends com.renvonor.ui.view.AgencyView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument only names the field and method for the error findRequiredView raises when
    // the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.agency_opr_btn, "field 'oprBtn' and method 'apply'");
    target.oprBtn = finder.castView(view, R.id.agency_opr_btn, "field 'oprBtn'");
    // Clicks go through a debouncing listener, so rapid repeat taps are dropped instead of calling
    // apply several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.apply(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.agency_poster, "field 'poster'");
    target.poster = finder.castView(view, R.id.agency_poster, "field 'poster'");
    view = finder.findRequiredView(source, R.id.agency_talent_num, "field 'talentNum'");
    target.talentNum = finder.castView(view, R.id.agency_talent_num, "field 'talentNum'");
    view = finder.findRequiredView(source, R.id.agency_member_num, "field 'memberNum'");
    target.memberNum = finder.castView(view, R.id.agency_member_num, "field 'memberNum'");
    view = finder.findRequiredView(source, R.id.agency_create_time, "field 'createTime'");
    target.createTime = finder.castView(view, R.id.agency_create_time, "field 'createTime'");
    view = finder.findRequiredView(source, R.id.agency_notice, "field 'notice'");
    target.notice = finder.castView(view, R.id.agency_notice, "field 'notice'");
    view = finder.findRequiredView(source, R.id.agency_director, "field 'director'");
    target.director = finder.castView(view, R.id.agency_director, "field 'director'");
    view = finder.findRequiredView(source, R.id.agency_director_image, "field 'directorImage'");
    target.directorImage = finder.castView(view, R.id.agency_director_image, "field 'directorImage'");
  }

  /**
   * The click listener set in bind stays on the button; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.oprBtn = null;
    target.poster = null;
    target.talentNum = null;
    target.memberNum = null;
    target.createTime = null;
    target.notice = null;
    target.director = null;
    target.directorImage = null;
  }
}
