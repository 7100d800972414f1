/*
 * Binds GiftAdapter.ViewHolder's layout, image, name and price fields from a gift row by id and
 * throws, naming the field, when an id is missing; unbind nulls all four. No click handler is
 * bound here.
 */
package com.renvonor.adapter;

import android.view.View;

import butterknife.ButterKnife;

public class GiftAdapter$ViewHolder$$ViewBinder<T extends com.renvonor.adapter.GiftAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // source is the row view handed to ButterKnife.bind in the holder's constructor, and
        // castView casts each view to its field's declared type.
        view = finder.findRequiredView(source, com.synolia.R.id.gift_item_layout, "field 'layout'");
        target.layout = finder.castView(view, com.synolia.R.id.gift_item_layout, "field 'layout'");
        view = finder.findRequiredView(source, com.synolia.R.id.gift_item_imgv, "field 'giftImgv'");
        target.giftImgv = finder.castView(view, com.synolia.R.id.gift_item_imgv, "field 'giftImgv'");
        view = finder.findRequiredView(source, com.synolia.R.id.gift_item_name, "field 'nameTv'");
        target.nameTv = finder.castView(view, com.synolia.R.id.gift_item_name, "field 'nameTv'");
        view = finder.findRequiredView(source, com.synolia.R.id.gift_item_price, "field 'priceTv'");
        target.priceTv = finder.castView(view, com.synolia.R.id.gift_item_price, "field 'priceTv'");
    }

    @Override
    public void unbind(T target) {
        target.layout = null;
        target.giftImgv = null;
        target.nameTv = null;
        target.priceTv = null;
    }
}
