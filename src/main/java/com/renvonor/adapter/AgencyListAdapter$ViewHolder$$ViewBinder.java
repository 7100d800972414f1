/*
 * Fills AgencyListAdapter.ViewHolder's four display fields and its row layout from the item view
 * by id, and routes clicks on the layout to target.clickItem. findRequiredView throws when an id
 * is absent, naming the field from the description string. unbind nulls the five fields so the
 * holder no longer holds on to the views.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class AgencyListAdapter$ViewHolder$$ViewBinder<T extends com.renvonor.adapter.AgencyListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, com.synolia.R.id.agencys_bg_iv, "field 'agencysBgIv'");
        target.agencysBgIv = finder.castView(view, com.synolia.R.id.agencys_bg_iv, "field 'agencysBgIv'");
        view = finder.findRequiredView(source, com.synolia.R.id.agencys_talents_tv, "field 'agencysTalentsTv'");
        target.agencysTalentsTv = finder.castView(view, com.synolia.R.id.agencys_talents_tv, "field 'agencysTalentsTv'");
        view = finder.findRequiredView(source, com.synolia.R.id.agencys_member_tv, "field 'agencysMemberTv'");
        target.agencysMemberTv = finder.castView(view, com.synolia.R.id.agencys_member_tv, "field 'agencysMemberTv'");
        view = finder.findRequiredView(source, com.synolia.R.id.agencys_name_tv, "field 'agencysNameTv'");
        target.agencysNameTv = finder.castView(view, com.synolia.R.id.agencys_name_tv, "field 'agencysNameTv'");
        // The description names clickItem as well, because this same view also gets the click
        // listener.
        view = finder.findRequiredView(source, com.synolia.R.id.agencys_layout, "field 'agencysLayout' and method 'clickItem'");
        target.agencysLayout = finder.castView(view, com.synolia.R.id.agencys_layout, "field 'agencysLayout'");
        // DebouncingOnClickListener ignores further clicks until the main thread posts its
        // re-enable, so a quick double tap calls clickItem only once.
        view.setOnClickListener(
            new butterknife.internal.DebouncingOnClickListener() {
                @Override public void doClick(
                    android.view.View p0
                ) {
                    target.clickItem(p0);
                }
            });
    }

    @Override
    public void unbind(T target) {
        target.agencysBgIv = null;
        target.agencysTalentsTv = null;
        target.agencysMemberTv = null;
        target.agencysNameTv = null;
        target.agencysLayout = null;
    }
}
