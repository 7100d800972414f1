/*
 * Binds the loading row's progressBar field to the view with id footer_load_llay and throws if
 * that view is missing; unbind clears the field again.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class AgencyListAdapter$LoadingViewHolder$$ViewBinder<T extends com.renvonor.adapter.AgencyListAdapter.LoadingViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, com.synolia.R.id.footer_load_llay, "field 'progressBar'");
        // castView casts to the field's ProgressBar type, so the view under this id must be a
        // ProgressBar.
        target.progressBar = finder.castView(view, com.synolia.R.id.footer_load_llay, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        target.progressBar = null;
    }
}
